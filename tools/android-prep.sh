#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project base directory.
# Needs: apt-get install aapt android-framework-res unzip; npm for the web libraries that pages use.
# In : target/aars/*.aar (maven-dependency-plugin copy-dependencies, all scopes)
# Out: target/classes/ + every AAR's classes; target/generated-sources/aapt/**/R.java (app and library R);
#      target/resources.ap_ (binary resources + assets, read by Robolectric)
set -eu
FW=/usr/share/android-framework-res/framework-res.apk   # API 29; aapt can't read android-all
rm -rf target/aar target/generated-sources/aapt target/assets
mkdir -p target/aar target/classes target/generated-sources/aapt target/assets
res=() pkgs=()
for aar in target/aars/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aqF "${pkg//.//}/R\$"; then
    pkgs+=("$pkg")
  fi
done
cp -r src/main/assets/. target/assets/
bash tools/web-libs.sh   # Leaflet and jQuery from the npm registry into target/assets
pkgs+=(hu.jalmetra.EContentViewer)   # the maker's library, written in this module, has its own R
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A target/assets \
  -I "$FW" -J target/generated-sources/aapt -F target/resources.ap_ \
  --extra-packages "$extra"
