#!/bin/sh
# Run by Maven (generate-resources): puts the classes of the copied AARs into target/classes,
# then packs the manifest and resources into the resource APK that Robolectric loads.
set -e
mkdir -p target/classes target/aar-classes
for aar in target/aars/*.aar; do
  unzip -qo "$aar" classes.jar -d target/aar-classes
  unzip -qo target/aar-classes/classes.jar -d target/classes -x 'META-INF/*'
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
