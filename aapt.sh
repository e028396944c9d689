#!/usr/bin/env bash
# Generates R.java, packs res/ and assets/ into the resources APK, and writes Robolectric's test config.
set -euo pipefail
BASE="$(cd "$(dirname "$0")" && pwd)"
TARGET="${1:-$BASE/target}"
APK="$TARGET/android/resources.ap_"
GEN="$TARGET/generated-sources/aapt"
CFG="$TARGET/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$TARGET/android" "$GEN" "$CFG"
rm -f "$APK"
aapt package -f -m -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" \
  -A "$BASE/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$APK"
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.welmerex.gaea
PROPS
