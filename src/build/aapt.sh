#!/bin/bash
# Run from the project root (exec-maven-plugin does). Needs the JDK's jar and Debian's aapt + android-framework-res.
# 1. target/aar/*.aar -> target/aar/<name>/, their classes.jar (+ libs/*.jar) -> target/classes
# 2. aapt v1: R.java for com.lorbedor.test and every AAR package, target/resources.ap_ (with the assets)
# 3. target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
B=$PWD; T=$B/target
M=$B/src/main/AndroidManifest.xml
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(-S "$B/src/main/res"); PKGS=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if ! cmp -s "$a" "$d/.aar"; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
    # aapt v1 knows <item type="id" name="x"/>, not <id name="x"/>
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$j" && rm -rf META-INF)
    done
    cp "$a" "$d/.aar"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
aapt package -f -m --auto-add-overlay -M "$M" "${S[@]}" -A "$B/src/main/assets" \
  --custom-package com.lorbedor.test \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"
# the project keeps its own Manifest.java (the permission names)
rm -f "$T/generated-sources/r/com/lorbedor/test/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$M
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.lorbedor.test
P
