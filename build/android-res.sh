#!/bin/bash
# Build step for the Android side under plain Maven (called by pom.xml):
#   main: unpack the AARs onto the class path, compile the resources with Debian's aapt into R
#         (app, farmer and library packages) and a resource apk, and write Robolectric's test config.
#   test: unpack the test-scope AARs that Robolectric brings onto the test class path.
set -e
T="$1"; MODE="${2:-main}"; B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
unpack_classes() { # $1 aar dir, $2 class dir
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; true
}
if [ "$MODE" = test ]; then
  mkdir -p "$T/test-classes"
  for a in "$T"/test-aar/*.aar; do
    [ -f "$a" ] || continue; d="$T/test-aar-x/$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"; unpack_classes "$d" "$T/test-classes"
  done
  exit 0
fi
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-sources/apklib" "$T/aar-x"
RES=(-S "$B/src/main/res"); PKGS="com.alneren.android.pynoo.farmer"
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
# CirclePageIndicator comes as source in the viewpagerindicator apklib
for a in "$T"/aar/*.apklib; do
  d="$T/aar-x/$(basename "$a" .apklib)"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  mkdir -p "$T/generated-sources/apklib/com/viewpagerindicator"
  cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$T/generated-sources/apklib/com/viewpagerindicator/"
  RES+=(-S "$d/res"); PKGS="$PKGS:com.viewpagerindicator"
done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/app.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.alneren.android.pynoo
PROPS
