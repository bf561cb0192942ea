#!/bin/sh
# Run by the pom (antrun, phase generate-sources) after dependency:build-classpath wrote
# target/aars.txt, the ':'-separated paths of every resolved AAR in the local Maven repository.
# The build directory is the first argument (target/ by default).
# 1. unzips each AAR's classes.jar and libs/*.jar into target/classes (androidx.test ones, which
#    come with Robolectric, into target/test-classes), as Maven puts no AAR on a class path;
# 2. compiles the app's res/ plus every AAR's res/ with Debian's aapt into target/app.ap_ (read by
#    Robolectric) and R.java for the app and for every AAR that has resources (its classes use its R);
# 3. compiles those R.java files into target/classes.
set -e
B=$(pwd)
cd "${1:-target}"
rm -rf aar generated-sources/r classes test-classes && mkdir -p aar generated-sources/r classes test-classes
S="-S $B/src/main/res" P="" n=0
if [ -d $B/src/main/assets ]; then S="$S -A $B/src/main/assets"; fi
for a in $(tr ':' ' ' < aars.txt); do
  n=$((n + 1)); d=aar/$n-$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case $a in */androidx/test/*) out=test-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M $B/src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
  -J generated-sources/r -F app.ap_
javac -nowarn -d classes $(find generated-sources/r -name R.java)
