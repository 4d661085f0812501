#!/bin/bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in target/aar-files,
# puts their classes on the class path (target/classes; androidx.test ones in target/test-classes)
# and runs aapt over the app's resources, the stand-in UIKit's (stubs/android/res) and theirs,
# making R and target/resources.ap_.
# Usage: build/aar-and-aapt.sh <aapt> <framework-res.apk>
set -e
AAPT=$1; FRAMEWORK=$2
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=""
PKGS="com.netease.nim.uikit:com.torritix.bdf.whiteboard"
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "../../aar-files/$n.aar"); fi
  case $n in androidx.test*) out=$T/test-classes;; *) out=$T/classes;; esac
  if [ -f "$d/classes.jar" ]; then (cd "$out" && jar xf "../aar/$n/classes.jar"); fi
  case $n in androidx.test*) continue;; esac
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
"$AAPT" package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S stubs/android/res $RES -A src/main/assets -I "$FRAMEWORK" --extra-packages "$PKGS" -F $T/resources.ap_
