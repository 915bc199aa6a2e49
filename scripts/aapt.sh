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
# aapt takes one assets folder: the app's own assets plus the web libraries the form pages name
# (unpacked by Maven into $t/webjars), under the names the pages use.
w=$t/webjars/META-INF/resources/webjars a=$t/assets
rm -rf "$a"; mkdir -p "$a/js" "$a/css"
[ -d src/main/assets ] && cp -R src/main/assets/. "$a/"
cp $w/jquery/*/jquery.js "$a/js/jquery-1.12.4.js"
cp $w/jquery/*/jquery.min.js $w/jquery-ui/*/jquery-ui.js $w/bootstrap/*/js/bootstrap.min.js "$a/js/"
cp -R $w/jquery-ui/*/jquery-ui.css $w/jquery-ui/*/images $w/bootstrap/*/css/bootstrap.min.css "$a/css/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$a" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
