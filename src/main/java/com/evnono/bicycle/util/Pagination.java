/*
 * Plain mutable holder with no checks: nothing ties totalPage to totalCount and numPerPage, and
 * any page number, including 0 or a negative one, is stored as given.
 */
package com.evnono.bicycle.util;

import java.util.List;

/**
 * 分页信息：请求时带上页码和每页条数，服务器返回时填入总数和当前页的数据。
 * 新建的分页请求第1页。
 */
public class Pagination<T> {
    /**
     * A new instance asks for page 1 with 10 items per page; totalCount and totalPage start at 0
     * and data starts at null until a reply fills them.
     */
    private int pageNum = 1;
    private int numPerPage = 10;
    private int totalCount;
    private int totalPage;
    private List<T> data;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getNumPerPage() {
        return numPerPage;
    }

    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
