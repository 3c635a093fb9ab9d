#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path) and runs Debian's aapt once
# for the app and every library package: R.java and the resource apk Robolectric reads.
# Called by maven-antrun-plugin: build/aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
unpack() { # <aar dir> <classes dir>
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    out="$1/unpacked/$(basename "$aar" .aar)"
    rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      # exit 11: a classes.jar with nothing but META-INF (support-v4 is such an umbrella)
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=(-S src/main/res) packages=()
for dir in "$target"/aar/unpacked/*; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=()
for dir in src/main/assets stubs/assets; do [ -d "$dir" ] && assets+=(-A "$dir"); done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
