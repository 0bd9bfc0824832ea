#!/usr/bin/env bash
# Unpacks each AAR (classes into target/classes, res into target/aar/<name>/res) and makes R and
# target/resources.ap_ with Debian's aapt from src/main/res, the AARs' res and src/main/AndroidManifest.xml.
set -eu
target=$1; framework=$2; base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes; mkdir -p "$classes"
res=(-S "$base/src/main/res"); pkgs=()
for a in "$target"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# aapt writes a Manifest.java of its own for declared permissions; the tree has its own.
rm -f "$target/generated-sources/r/com/student/ischool/Manifest.java"
