#!/bin/bash
# Runs in Maven's generate-sources phase (pom.xml, exec-maven-plugin).
# 1. Puts the classes of every AAR (target/aars/*/classes.jar, libs/*.jar) in target/classes,
#    so that they are on the compile and test class path.
# 2. Runs Debian's aapt over src/main/res and the AARs' res/: writes R.java for the app, for every package
#    whose code names an R, and for each AAR's own package; writes the binary resource APK that Robolectric
#    loads, and com/android/tools/test_config.properties that points Robolectric at it.
set -e
cd "$(dirname "$0")/.."
BASE=$(pwd)
T=target
AARS=$T/aars
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

# 1. AARs (target/aars/*.aar, copied by the dependency plugin): unpacked once, their classes gathered in
#    target/aar-classes, then copied to target/classes
mkdir -p $T/aar-classes
for aar in $AARS/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { (cd $T/aar-classes && unzip -qo "$BASE/$jar" -x 'META-INF/*' 'module-info.class' 2>/dev/null) || [ $? = 11 ]; }
  done
  touch "$dir"
done
cp -ru $T/aar-classes/. $T/classes/

# 2. resources
APP_PKG=com.pelvara.app.oa
# packages whose code names an R, besides the app's own
CODE_PKGS="com.pelvara.lib.account com.pelvara.lib.design com.pelvara.lib.statistic com.lanritor.file com.lanritor.contact com.lanritor.fileexplorer"
RES_ARGS=(-S src/main/res)
LIB_PKGS=""
for dir in $AARS/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && LIB_PKGS="$LIB_PKGS $pkg"
  fi
done
EXTRA=$(echo $CODE_PKGS $LIB_PKGS | tr ' ' '\n' | grep -v "^$APP_PKG\$" | sort -u | paste -sd: -)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r \
  --extra-packages "$EXTRA" \
  -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$BASE/$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
EOF
