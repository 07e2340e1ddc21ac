#!/usr/bin/env bash
# Prepares Android resources and AAR classes for a plain Maven + Robolectric build.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
#   $3 = optional extra R packages, colon-separated (e.g. the original modules' packages when
#        several Gradle modules were merged into this one: each gets an R with the same ids)
# Needs: unzip, perl, Debian packages aapt + android-framework-res.
# In : target/aars/*.aar (maven-dependency-plugin copy-dependencies -DincludeTypes=aar)
# Out: target/classes/...                AAR classes.jar (+ libs/*.jar) extracted
#      target/generated-sources/r/...    R.java for the app package and every AAR package
#      target/resources.ap_              binary resources for Robolectric
#      target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
base=$(cd "$1" && pwd); out=$(mkdir -p "$2" && cd "$2" && pwd)
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
aars=$out/aars; work=$out/aar; classes=$out/classes; gen=$out/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$classes"

appPkg=$(grep -oE 'package="[^"]+"' "$manifest" | head -1 | cut -d'"' -f2)
resArgs=(); pkgs=(); assetArgs=()
if [ -d "$base/src/main/assets" ]; then assetArgs=(-A "$base/src/main/assets"); fi
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  # 1. classes: into target/classes so javac, kotlinc and surefire all see them
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  # ARouter sets a routed fragment's arguments only for the support library's Fragment (Jetifier's job)
  if [ -f "$classes/com/alibaba/android/arouter/launcher/_ARouter.class" ]; then
    perl "$base/src/build/jetify.pl" "$classes/com/alibaba/android/arouter/launcher/_ARouter.class"
  fi
  # 2. resources: rewrite the few aapt2-only constructs that aapt (v1) rejects
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
      s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;            # <id name=x/> (aapt2 only)
      s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;  # re-declared format
      s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;  #   of android: attrs
    '
    find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'  # forward @id refs
    resArgs+=(-S "$dir/res")   # -S order = priority: app first, then libraries
    pkgs+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [ -d "$dir/assets" ]; then assetArgs+=(-A "$dir/assets"); fi
done
# Jetifier's one job here: ARouter 1.5.2 was built against the support library; its routed
# fragments are AndroidX ones, so the class name it checks and calls is pointed at AndroidX
# (a constant-pool UTF-8 entry, rewritten with its length).
arouter=$classes/com/alibaba/android/arouter/launcher/_ARouter.class
if [ -f "$arouter" ]; then
  perl -0777 -pi -e 's#\x00\x1fandroid/support/v4/app/Fragment#\x00\x1eandroidx/fragment/app/Fragment#g' "$arouter"
fi
IFS=: read -r -a extraApp <<< "${3:-}"
extra=$(printf '%s\n' "${pkgs[@]}" "${extraApp[@]}" | grep -v '^$' | grep -vx "$appPkg" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$base/src/main/res" "${resArgs[@]}" "${assetArgs[@]}" \
  -I "$framework" -J "$gen" -F "$out/resources.ap_" ${extra:+--extra-packages "$extra"}

# the seven modules that check in their own R (fixed ids, res/values/public.xml) get no second one
for pkg in net push upgrade singleclick jsbridge lifecycle security; do rm -rf "$gen/com/orange/note/$pkg"; done
# Butter Knife's R2: the same ids, for the modules whose bindings name it
for pkg in home camera; do
  sed 's/^public final class R /public final class R2 /; s/^    private R() {}/    private R2() {}/' "$gen/com/orange/note/$pkg/R.java" > "$gen/com/orange/note/$pkg/R2.java"
done

cfg=$out/test-classes/com/android/tools; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<P
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$appPkg
P
echo "android-res: $(ls "$aars"/*.aar 2>/dev/null | wc -l) AARs, R for $appPkg + $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages"
rm -rf "$aars"   # consumed: copy-dependencies refills it next build, so no stale AAR versions linger
