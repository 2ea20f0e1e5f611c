#!/bin/bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Needs Debian's aapt, android-framework-res, unzip.
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. runs aapt v1 over src/main/res + every AAR's res/ -> target/resources.ap_ and R.java for the app
#     and for every library package whose classes use their own R.
set -euo pipefail
T=$1            # ${project.build.directory}
B=$2            # ${project.basedir}
APP_PKG=$3      # application package (R.java of the app)
FW=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=(-S "$B/src/main/res")   # app first: the first -S wins, later ones are overlays
extra=()
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  [ -d "$T/aar/$scope" ] || continue
  while IFS= read -r aar; do
    rel=${aar#"$T/aar/$scope/"}; d=$X/${rel%.aar}        # repository layout: no name clashes (android.arch.core:runtime vs android.arch.lifecycle:runtime)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      # an R class for this package only if the library's classes use it
      # (grep -c, not -q: -q stops early, unzip dies of SIGPIPE and pipefail turns the test false)
      if unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then extra+=("$pkg"); fi
    fi
  done < <(find "$T/aar/$scope" -name '*.aar' | sort)
done

extra_csv=$(IFS=:; echo "${extra[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FW" \
  --custom-package "$APP_PKG" --extra-packages "$extra_csv" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
