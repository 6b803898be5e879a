#!/bin/sh
# Unpacks each AAR that Maven copied to target/aar, then links the app's resources with theirs
# (Debian's aapt, against Debian's framework-res.apk), writes target/resources.ap_ for Robolectric and the R classes of the
# AARs' packages; com.seltero.R stays the one in src/main/java.
set -e
out=target/generated-sources/r
rm -rf "$out"; mkdir -p "$out"
res=""; pkgs=""
for f in target/aar/*.aar; do rm -rf "${f%.aar}"; unzip -q -o "$f" -d "${f%.aar}"; done
# aapt2 writes <id name="x"/>; Debian's aapt reads only <item name="x" type="id"/>. Its
# framework-res.apk is Android 10's, so attributes of later versions are dropped from styleables.
find target/aar -path '*/res/values*' -name '*.xml' -exec sed -i -e 's|<id name=\("[^"]*"\) */>|<item name=\1 type="id"/>|g' \
  -e 's|<attr name="android:lStar"/>||g' {} +
for d in target/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J "$out" -F target/resources.ap_
rm "$out/com/seltero/R.java"
