#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# - unpacks every AAR (target/aar, copied by maven-dependency-plugin) into target/aars and puts its classes into target/classes,
# - links src/main/res with the AARs' res/ by Debian's aapt into target/velvitro.ap_ and R.java (constant ids),
# - builds the native part of co.velvitro.LsdSquare (src/main/jni) into target/jni for java.library.path.
set -euo pipefail
AAPT=${1:-aapt}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/aars $T/generated-sources/r $T/jni

res=() pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
for d in $T/aars/*/; do
  case $d in */monitor-*|*/espresso-*) continue ;; esac   # Robolectric's androidx.test AARs: test class path only
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case $pkg in
    # The old support library (emoji 0.6.0's base) shares androidx's resource names: its R classes are
    # made from the linked androidx resources, and its own res/ stays out.
    android.support.*|android.arch.*) [ -s "$d/R.txt" ] && pkgs+=("$pkg") ;;
    *) if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pkgs+=("$pkg"); fi ;;
  esac
done

"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/velvitro.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

if [ -d src/main/jni ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" src/main/jni/*.c -o $T/jni/liblsd_square_jni.so -lm
fi
