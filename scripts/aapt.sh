#!/usr/bin/env bash
# Makes R (for the app and for every library package) and the resource package that Robolectric
# loads, with Debian's aapt, from the app's resources and those of each AAR; puts the AARs' classes
# on the class path. Run by Maven in generate-sources; $1 is framework-res.apk, $2 the build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=${2:-target}
mkdir -p "$t/generated-sources/r" "$t/classes"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" >/dev/null
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
[ -d "$t/assets" ] && assets+=(-A "$t/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
