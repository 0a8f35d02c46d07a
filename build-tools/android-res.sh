#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res/ for aapt),
# makes R with Debian's aapt from src/main/res plus the libraries' res, and writes
# Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
rm -rf "$t/aar-res" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/aar-res" "$t/classes" "$t/generated-sources/r" "$t/android" "$t/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  work=$t/aar-res/$name
  mkdir -p "$work"
  unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
  if [ -f "$work/classes.jar" ]; then
    unzip -q -o "$work/classes.jar" -x "META-INF/*" -d "$t/classes" > /dev/null 2>&1
  fi
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    # the old support library (beside androidx for material-calendarview) repeats androidx core's
    # resources in older formats: leave its res out and give it an R made from androidx's
    case "$name" in support-compat-*)
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)"); continue ;;
    esac
    # rewrite what aapt v1 does not read
    find "$work/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e '/<attr name="android:lStar"\/>/d'
    find "$work/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e 's#<macro [^>]*>.*?</macro>##gs'
    find "$work/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    res_args+=(-S "$work/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/android/resources.ap_" --extra-packages "$extra"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar (API 31), which aapt can't resolve
# against framework-res 29: put android:lStar (0x01010647) back into that styleable in each R.java.
find "$t/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e '
  s/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f),/$1, 0x01010647,/;
  s/(ColorStateListItem_alpha = )2;/${1}3;/;
  s/(ColorStateListItem_lStar = )3;/${1}4;\n        public static final int ColorStateListItem_android_lStar = 2;/'

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=selronor.randstad.com.selronor
EOF
