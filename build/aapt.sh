#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar/{main,test}: each one's classes go to
# target/classes (main) or target/test-classes (test); then aapt makes R.java for the app and for
# every main AAR with resources, and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=$(pwd)/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/aapt"
RES=() PKGS=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar"); fi
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      RES+=(-S "$dir/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"
