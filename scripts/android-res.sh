#!/bin/sh
# Run by Maven: unpacks the copied AARs, adds their classes, makes and compiles R and the resource apk
# with Debian's aapt, tells Robolectric where they are, and makes the stand-in's TLS and hosts files.
set -e
cd target
for aar in aar/*/*.aar; do
  dir=$(dirname "$aar")
  python3 -m zipfile -e "$aar" "$dir"
  if [ -f "$dir/classes.jar" ]; then python3 -m zipfile -e "$dir/classes.jar" classes; fi
done
rm -rf classes/META-INF
# aapt 1 doesn't know the <id name=".."/> shorthand
sed -i -E 's/<id name="([^"]+)" *\/>/<item type="id" name="\1"\/>/g' aar/*/res/values*/*.xml
res="" packages=""
for dir in aar/*; do
  [ -d "$dir/res" ] || continue
  res="$res -S $dir/res"
  packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
mkdir -p generated-sources/r aapt
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J generated-sources/r -F aapt/resources.ap_
find generated-sources/r -name '*.java' | xargs javac -d classes
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jalralor.showcase\n' \
  "$(dirname "$PWD")/src/main/AndroidManifest.xml" "$PWD/aapt/resources.ap_" > test-classes/com/android/tools/test_config.properties
python3 ../stubs/eventhost.py eventhost
