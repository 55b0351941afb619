/*
 * Binds the views of a member-level screen to fields on a MyLevelActivity and releases them again.
 * The constructor fills thirteen fields from the given root view, and unbind later sets those same
 * fields back to null. Construction has to come first, and unbind may run only once.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyLevelActivity_ViewBinding<T extends MyLevelActivity> implements Unbinder {
  /**
   * Holds the bound activity. The constructor sets it, and unbind clears it, so null means the
   * bindings are already released.
   */
  protected T target;

  @UiThread
  public MyLevelActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. If the view
    // is missing, ButterKnife throws and uses the quoted field text in its message, so a layout
    // mismatch fails here instead of leaving a null field.
    target.mImgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'mImgHead'", CircleImageView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.txt_nickname, "field 'mTxtNickname'", TextView.class);
    target.mImgMemberLevel = Utils.findRequiredViewAsType(source, R.id.img_member_level, "field 'mImgMemberLevel'", ImageView.class);
    target.mTxtMemberLevel = Utils.findRequiredViewAsType(source, R.id.txt_member_level, "field 'mTxtMemberLevel'", TextView.class);
    target.mTxtCredit = Utils.findRequiredViewAsType(source, R.id.txt_credit, "field 'mTxtCredit'", TextView.class);
    // The four required-credit texts here and the four rules texts below pair up by their numeric
    // suffix, from level 1 to level 4.
    target.mTxtMemberLevel1RequiredCredit = Utils.findRequiredViewAsType(source, R.id.txt_member_level_1_required_credit, "field 'mTxtMemberLevel1RequiredCredit'", TextView.class);
    target.mTxtMemberLevel2RequiredCredit = Utils.findRequiredViewAsType(source, R.id.txt_member_level_2_required_credit, "field 'mTxtMemberLevel2RequiredCredit'", TextView.class);
    target.mTxtMemberLevel3RequiredCredit = Utils.findRequiredViewAsType(source, R.id.txt_member_level_3_required_credit, "field 'mTxtMemberLevel3RequiredCredit'", TextView.class);
    target.mTxtMemberLevel4RequiredCredit = Utils.findRequiredViewAsType(source, R.id.txt_member_level_4_required_credit, "field 'mTxtMemberLevel4RequiredCredit'", TextView.class);
    target.mTxtMemberLevelRules1 = Utils.findRequiredViewAsType(source, R.id.txt_member_level_rules_1, "field 'mTxtMemberLevelRules1'", TextView.class);
    target.mTxtMemberLevelRules2 = Utils.findRequiredViewAsType(source, R.id.txt_member_level_rules_2, "field 'mTxtMemberLevelRules2'", TextView.class);
    target.mTxtMemberLevelRules3 = Utils.findRequiredViewAsType(source, R.id.txt_member_level_rules_3, "field 'mTxtMemberLevelRules3'", TextView.class);
    target.mTxtMemberLevelRules4 = Utils.findRequiredViewAsType(source, R.id.txt_member_level_rules_4, "field 'mTxtMemberLevelRules4'", TextView.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this version, so these fields
   * still get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgHead = null;
    target.mTxtNickname = null;
    target.mImgMemberLevel = null;
    target.mTxtMemberLevel = null;
    target.mTxtCredit = null;
    target.mTxtMemberLevel1RequiredCredit = null;
    target.mTxtMemberLevel2RequiredCredit = null;
    target.mTxtMemberLevel3RequiredCredit = null;
    target.mTxtMemberLevel4RequiredCredit = null;
    target.mTxtMemberLevelRules1 = null;
    target.mTxtMemberLevelRules2 = null;
    target.mTxtMemberLevelRules3 = null;
    target.mTxtMemberLevelRules4 = null;

    // Clearing target last makes any later unbind call hit the check above.
    this.target = null;
  }
}
