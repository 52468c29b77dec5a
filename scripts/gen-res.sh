#!/usr/bin/env bash
# Builds R and the resource package with Debian's aapt2 (see README): unpacks each AAR's classes
# onto target/classes, compiles its resources and the app's, and links them against the
# framework's resource table, keeping the numeric ids of app/res and app/res2 (--stable-ids).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-classes $T/test-classes $T/aar-x $T/res-flat $T/generated-sources/r
links=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true; fi
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true; }; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/res-flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
    links+=(-R $T/res-flat/$name.zip)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
cp -r $T/aar-classes/. $T/classes/
rm -f $T/res-flat/app.zip
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
python3 scripts/stable_ids.py > $T/stable-ids.txt
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/r-new; mkdir -p $T/r-new
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --java $T/r-new \
  -o $T/app.ap_ --auto-add-overlay "${links[@]}" -R $T/res-flat/app.zip "${assets[@]}" \
  --stable-ids $T/stable-ids.txt --extra-packages "$extra" --no-version-vectors
rm -rf $T/r-old; mv $T/generated-sources/r $T/r-old 2>/dev/null || true
mv $T/r-new $T/generated-sources/r; rm -rf $T/r-old
mkdir -p $T/test-classes/com/android/tools
# javac must not see hidden framework members that clash with the app's own (android-all holds
# them; the SDK's android.jar does not): compile against copies without them, removed again in
# process-classes (pom.xml) so that tests run on the real framework classes.
if [ $# -gt 0 ]; then
  java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED scripts/StripHidden.java "$1" $T/android-patch \
    'android/content/Context#getUserId#()I' 'android/content/ContextWrapper#getUserId#()I'
  cp -r $T/android-patch/. $T/classes/
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.calnonia.ismpbc
PROPS
