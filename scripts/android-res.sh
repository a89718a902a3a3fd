#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied the AAR files (copy-dependencies; Maven has no archiver for .aar, so it can't unpack them).
# Usage: android-res.sh BASEDIR BUILD_DIR
#  1. unpacks each AAR and puts its classes.jar (and libs/*.jar) on the class path:
#     compile-scope AARs (BUILD_DIR/aar/main/*.aar) -> BUILD_DIR/classes,
#     test-only AARs     (BUILD_DIR/aar/test/*.aar) -> BUILD_DIR/test-classes;
#  2. runs aapt over src/main/res plus the compile-scope AARs' res/ folders, writing
#     R.java for the app and for every library package (BUILD_DIR/generated-sources/r)
#     and the packaged resources (BUILD_DIR/resources.ap_) that Robolectric loads.
# Needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res).
set -euo pipefail
base=$1
out=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "android-res.sh: needs aapt and $framework: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

extract() { # ZIP DEST
  unzip -qo "$1" -d "$2"
}

mkdir -p "$out/classes" "$out/test-classes" "$gen"
res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  for aar in "$out/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    extract "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$dest"; fi
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

# -S: the app's res first (first match wins), then the AARs' (here in file-name order, which
# puts appcompat-v7 before support-compat; none of their files clash, only values are merged).
# --auto-add-overlay: resources that only the later -S folders have are added.
# --extra-packages: R.java again under every AAR's manifest package (android.support.v7.appcompat.R, ...).
extra=$(printf '%s\n' com.bratador.analysis "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
