#!/usr/bin/env bash
# Unpacks every AAR into target/classes, then runs Debian's aapt once: R.java for the app and
# every library package, and the binary resources (target/resources.ap_) Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
# unzip without the jars' META-INF; it cautions on stderr when a jar has none
unzip_classes() { unzip -qo "$1" -d "$T/classes" -x 'META-INF/*' 2> >(grep -v 'excluded filename not matched' >&2); }
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip_classes "$dir/classes.jar"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip_classes "$jar"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 rejects the <id name="x"/> shorthand
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets -m -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=pl.plus.diagnosticapp
PROPS
