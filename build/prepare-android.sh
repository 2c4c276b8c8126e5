#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path,
# makes R and target/resources.ap_ with Debian's aapt, and links the sources not on
# the exclusion list into target/src.  Args: main AARs, test AARs (path-separated), exclusion list.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/res
fix_res() { # aapt 1 does not read some newer resource syntax
  find "$1" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
    -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' \
    -e 's/"@id\//"@+id\//g'
}
unpack() { # $1 aar list, $2 classes folder
  local IFS=:
  for aar in $1; do
    [ -f "$aar" ] || continue
    local d=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar) # last group part, name, version
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      [ -d "$d/res" ] && fix_res "$d/res"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    fi
    case "$aar" in */com/android/support/*|*/android/arch/*) continue ;; esac # old support library: classes only
    echo "$d"
  done
}
MAIN=$(unpack "$1" $T/classes)
unpack "$2" $T/test-classes > /dev/null

rm -rf $T/res/app && cp -r src/main/res $T/res/app && fix_res $T/res/app
RES="-S $T/res/app"; PKGS=""
for d in $MAIN; do
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
# R of the app's own library packages (printer library, poslib's Bluetooth dialog, game SDK card logos)
PKGS="$PKGS:com.cyrotor.bluetoothprinterlib:com.quavirex.poslib.device:com.quavirex.payvicegamesdk"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $RES \
  --extra-packages "${PKGS#:}" -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties

# sources: every first-commit file not on the exclusion list
rm -rf $T/src && mkdir -p $T/src
EXCL=" $(echo $3) "
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's|^\./||' | while read -r f; do
  case "$EXCL" in *" $f "*) continue ;; esac
  mkdir -p "$T/src/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$T/src/$f"
done
