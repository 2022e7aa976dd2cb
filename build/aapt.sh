#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes R (for the app and every AAR package) and the resource package with Debian's aapt, and the
# test_config.properties through which Robolectric finds them. Argument: Maven's target folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; mkdir -p "$aar"; (cd "$aar" && jar xf "$file"); }
  manifest=$aar/AndroidManifest.xml
  [ -f "$manifest" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
  if [ -d "$aar/res" ]; then
    # aapt rejects <id name="x"/>: a copy spells it <item type="id" name="x"/>.
    copy=$target/aar-res/$(basename "$aar")
    rm -rf "$copy"; mkdir -p "$copy"; cp -r "$aar/res/." "$copy"
    find "$copy" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$copy")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.priretra.ADMTienda
PROPS
