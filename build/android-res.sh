#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-deps: their classes go to target/classes (compile and test
# class path), their res/ folders and package names go to Debian's aapt, which writes R for the app and for each
# library package and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES=()
PKGS=""
for f in "$T"/aar-deps/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    if [ -f "$d/classes.jar" ]; then
        (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "${PKGS#:}" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/evnono/bicycle/Manifest.java"  # the app keeps its own Manifest class
