#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (its classes join the class output, the androidx.test ones the test output), then
# links src/main/res with the AARs' res into R.java (the app's package and each AAR's) and a resource apk, and writes
# the test config that tells Robolectric where they are. Argument: the build directory.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
dirs=(-S "$top/src/main/res")
packages=()
for f in "$out"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  dir=$out/aar/$name
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$f" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    # Debian's aapt knows ids declared as <item type="id">, not the shorter <id> tag.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    # Its framework resources stop at API 29: android:lStar (API 31) leaves core's styleable; see the R fix below.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
    case "$name" in monitor-*|espresso-*) dest=$out/test-classes;; *) dest=$out/classes;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$dest"
  fi
  [ -d "$dir/res" ] && dirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -M "$top/src/main/AndroidManifest.xml" "${dirs[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# ColorStateListItem_android_lStar reads the styleable's own lStar, as it does where the framework has no lStar.
find "$out/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *)public static (final )?int ColorStateListItem_lStar *= *([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' {} +
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obnolin.tv
PROPS
