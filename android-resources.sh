#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class paths, and makes R and the resource apk with Debian's aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # aar, folder whose classes it fills
   local dir=$T/aars/$(basename "$1" .aar)
   unzip -qo "$1" -d "$dir"
   for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip's 11: an excluded name is not in the jar
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' module-info.class || [ $? = 11 ]; }
   done
   return 0
}
for aar in $T/aar-files/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aar-files/*.aar; do unpack "$aar" $T/test-classes; done

# aapt 1 reads neither <id name=".."/> nor the framework's lStar, which API 29 lacks.
sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
   $T/aars/*/res/values*/*.xml 2>/dev/null || true

res=(-S src/main/res)
packages=()
for dir in $T/aars/*/; do
   [ -d "$dir/res" ] || continue
   res+=(-S "$dir/res")
   if [ -s "$dir/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
   fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
   -A src/main/assets -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
   -F $T/resources.ap_
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
