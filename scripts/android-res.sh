#!/usr/bin/env bash
# Build step that Maven runs in generate-sources (see pom.xml): Maven puts no AAR on a class
# path, so this unpacks the AARs that copy-dependencies left in target/aar, puts their classes
# where javac and the tests see them, and links the app's resources with theirs through
# Debian's aapt: R sources, a resource package, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out"
mkdir -p "$out/gen" target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d target/classes
  fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="…"/>: write each as <item type="id" name="…"/>.
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -m -J "$out/gen" -F "$out/resources.ap_"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.caltefen.www
PROPS
