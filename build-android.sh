#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes into target/classes,
# and has Debian's aapt make R (final ids) and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
# The app's classes inline R's ids: dropping them has Maven compile them again on the new R.
rm -rf "$t/aar-x" "$t/gen" "$t/classes/com/app/nadergasdriver"
mkdir -p "$t/aar-x" "$t/gen" "$t/classes"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar-x/$name"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  fi
  if [ -f "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  # The support library's resources clash with androidx's and stay out; the dialogs' are merged.
  case "$name" in androidx.*|com.afollestad.*|me.zhanghai.*) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/gen" -F "$t/resources.ap_" --extra-packages "$extra"
find "$t/gen" -name R.java > "$t/gen/sources.txt"
javac -nowarn -d "$t/classes" @"$t/gen/sources.txt"
