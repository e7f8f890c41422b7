#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that the pom resolved, puts its
# classes where javac (main AARs) or the tests (test-only AARs) see them, and runs aapt once over
# the app's res/ and every main AAR's res/ so that R exists for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
main=$(tr ':' '\n' < "$t/aars-main.txt" | sed '/^$/d' | sort -u)
all=$(tr ':' '\n' < "$t/aars-test.txt" | sed '/^$/d' | sort -u)
res=(); pkgs=()
for aar in $all; do
  dir="$t/aars/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out="$t/test-classes"
  if grep -qxF "$aar" <<< "$main"; then
    out="$t/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ " ${pkgs[*]-} " == *" $pkg "* ]] || pkgs+=("$pkg")
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
