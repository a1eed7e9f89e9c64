#!/usr/bin/env bash
# Builds an app module's resources with Debian's aapt: unpacks the AARs that Maven copied to
# target/aar (their classes go to target/classes, their res/ to aapt), writes R into target/gen-r
# and target/resources.ap_ for Robolectric. A generated R that the module commits must match it.
# Usage: aapt.sh <module dir> <R package>
set -euo pipefail
cd "$1"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
rm -rf target/aar-x target/gen-r && mkdir -p target/aar-x target/gen-r target/classes
RES=(-S res) PKGS=("$2")
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  x=target/aar-x/$(basename "$aar" .aar) && mkdir -p "$x"
  (cd "$x" && jar xf "../../../$aar")
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] && (cd target/classes && jar xf "../../$j" && rm -rf META-INF)
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    RES+=(-S "$x/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${RES[@]}" -I "$FW" -J target/gen-r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F target/resources.ap_
ids() { tr -d ' \t' < "$1" | grep -o 'int[A-Za-z0-9_]*=0x[0-9a-fA-F]*' | sort; }
for gen in $(cd target/gen-r && find . -name R.java); do
  if [ -f "src/main/java/$gen" ]; then
    if ! diff <(ids "src/main/java/$gen") <(ids "target/gen-r/$gen") >&2; then
      echo "aapt assigned other ids than the committed $gen" >&2; exit 1
    fi
    rm "target/gen-r/$gen"
  fi
done
