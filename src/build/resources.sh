#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, links the app's
# resources and assets with every AAR's res/ through Debian's aapt, writes R for the app and for
# each AAR's package, and tells Robolectric where the linked APK, manifest and assets are.
set -e
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # unpack AAR_DIR CLASSES_DIR: each AAR into a folder of its own, its classes.jar into CLASSES_DIR
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/test-aar" "$t/test-classes"

res=(-S src/main/res)
packages=
for dir in "$t"/aar/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages=${packages:+$packages:}$package
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=melriren.anime.tattoos
PROPS
