#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes go to target/classes (Maven puts no AAR
# on a class path), their res/ and manifest to target/aar/NAME. Then compiles src/main/res, the manifest and the res/ of every unpacked AAR (target/aar) with Debian's aapt:
# the R classes (target/generated-sources/r) and the resource package Robolectric loads (target/resources.ap_),
# plus the test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
mkdir -p target/classes
for file in target/aar-files/*.aar; do
  aar=target/aar/$(basename "$file" .aar)
  [ -d "$aar" ] && continue
  mkdir -p "$aar"
  unzip -q -o "$file" -d "$aar"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d target/classes
  done
done
res=(-S src/main/res)
packages=()
for aar in target/aar/*/; do
  [ -d "$aar/res" ] || continue
  res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is given in src/main/java; a generated one would be a duplicate class.
  [ "$package" = androidx.cardview ] || packages+=("$package")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=daog.cc.cebutres
PROPS
