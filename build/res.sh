#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes) and compiles the app's resources together with theirs with aapt: R classes
# go to target/generated-sources/r, the resource table to target/res.apk (read by Robolectric).
set -euo pipefail
T=$1
X=$T/aar/x
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs aapt and android-framework-res (see README)"; exit 1; }
mkdir -p $X $T/classes $T/test-libs $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename $aar .aar)
  rm -rf $d && unzip -q -o $aar -d $d
  unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt 1 rejects <id name="x"/> in values
    grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    res+=(-S $d/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    # androidx.cardview's R is the project's own file (src/main/java/androidx/cardview/R.java)
    [ "$p" = androidx.cardview ] || pkgs+=($p)
  fi
done
for aar in $T/aar/classes-only/*.aar; do
  out=$T/classes; case $aar in *monitor*) out=$T/test-libs;; esac
  unzip -q -o -p $aar classes.jar > $X/tmp.jar && unzip -q -o $X/tmp.jar -d $out -x 'META-INF/*' >/dev/null
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/res.apk \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
