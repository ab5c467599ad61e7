#!/usr/bin/env bash
# Runs at generate-sources, after maven-dependency-plugin has copied every AAR of the build
# to target/aars/ (the test-scoped ones to target/aars-test/).
#  1. unzip each AAR to target/aar/<artifact>/; its classes.jar (+ libs/*.jar) -> target/classes
#     (test AARs -> target/test-classes),
#     the only directories Maven puts on the class path that a build can fill itself.
#  2. aapt (Debian's aapt1) over src/main/res + each AAR's res/ (and stubs/*-res/, laid out the same way) -> target/resources.ap_ for
#     Robolectric and R.txt; from R.txt an R.java for each library package (its own R.txt's
#     symbols only).  The app's R is hand-written (src/main/java/.../R.java): the ids aapt
#     gave must equal it (res/values/public.xml), else the build fails.
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
T=$BASE/target
APP_PKG=cn.renridex.streamer
APP_R=src/main/java/${APP_PKG//.//}/R.java
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# 1. classes
unpack() { # dir-of-.aar-files dir-to-unpack-into class-dir
  local a d j
  mkdir -p "$3"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=$2/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' 2>/dev/null || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$3"
    done
  done
  return 0
}
unpack "$T/aars" "$T/aar" "$T/classes"
unpack "$T/aars-test" "$T/aar-test" "$T/test-classes"

# 2. resources
# AAR res/ is written for aapt2; aapt1 needs (AAR copies under target/aar are rewritten, never ~/.m2):
#  syntax only, same meaning:
#   <id name="x"/>                       -> <item type="id" name="x"/>     (savedstate, lifecycle)
#   <attr format="f" name="android:x"/>  -> <attr name="android:x"/>       (constraintlayout: re-declared framework attr)
#   "@id/x" outside values/              -> "@+id/x"                       (material: forward references to ids)
#   <dimen name="x">30%</dimen>          -> <item name="x" type="dimen">30%</item>  (material >= 1.5)
#  API gap (API-29 framework-res), only with AAPT1_API_FIXES=1, for core >= 1.7 / material >= 1.5:
#   <attr name="android:lStar"/>         -> <attr name="android_lStar" format="float"/>  (core: keeps the
#                                           styleable index R.styleable.ColorStateListItem_android_lStar)
#   res/*-v30 ... res/*-v39              dropped (material: @android:color/system_* of API 31)
for f in "$T"/aar/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' "$f"
done
{ grep -rl --include='*.xml' '"@id/' "$T"/aar/*/res || true; } | { grep -v '/res/values' || true; } |
  xargs -r sed -i 's#"@id/#"@+id/#g'
if [ "${AAPT1_API_FIXES:-0}" = 1 ]; then
  { grep -l 'name="android:lStar"' "$T"/aar/*/res/values*/*.xml || true; } |
    xargs -r sed -i -E 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g'
  for d in "$T"/aar/*/res/*-v3[0-9]; do
    [ -d "$d" ] && { echo "aapt.sh: dropping ${d#$T/aar/} (API 30+)" >&2; rm -rf "$d"; }
  done
fi
RES=(-S src/main/res)
LIBS=()
for d in "$T"/aar/*/ stubs/*-res/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && LIBS+=("$d")
done
GEN=$T/generated-sources/aapt
TMP=$T/aapt-r
rm -rf "$GEN" "$TMP"; mkdir -p "$GEN" "$TMP"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  -J "$TMP" --output-text-symbols "$TMP" -F "$T/resources.ap_"
SYMS=$TMP/R.txt   # every symbol of the package with its final id: "int string hello 0x7f1101c8"

# The hand-written R must agree with what aapt assigned (res/values/public.xml); aapt's R.java is not used.
# Each symbol of R.java that aapt made must have R.java's id, and each name that src/main/res defines
# must stand in R.java.  aapt1 puts attr at type 0x01: R.attr takes aapt's values.
awk '
  /static final class/ { match($0,/class [A-Za-z_]+/); t=substr($0,RSTART+6,RLENGTH-6) }
  /static final int [A-Za-z_0-9]+ *= *[0-9x]/ {
    l=$0; sub(/.*static final int /,"",l); n=l; sub(/ *=.*/,"",n); v=l; sub(/[^=]*= */,"",v); sub(/ *;.*/,"",v)
    print "given", t, n, v }' "$APP_R" > "$TMP/given"
{ grep -rhoE '(name="[^"]+"|@\+id/[A-Za-z0-9_]+)' src/main/res | sed -E 's#^name="|^@\+id/##; s#"$##; y#.#_#'
  find src/main/res -type f ! -path '*/values*' | sed -E 's#.*/##; s#\..*##'; } | sed 's/^/own x /' >> "$TMP/given"
awk '
  function hex(h,  i, n) { n=0; h=tolower(substr(h,3)); for (i=1;i<=length(h);i++) n=n*16+index("0123456789abcdef",substr(h,i,1))-1; return n }
  FNR==NR { if ($1=="given") given[$2" "$3]=$4; else own[$3]=1; next }
  $1=="int" && $2!="styleable" { k=$2" "$3
    if (k in given) { if (given[k]+0 != hex($4)) print "R mismatch: " $2 "." $3 " is " given[k] " in R.java, aapt gave " $4 }
    else if ($3 in own && $2!="attr") print "R mismatch: " $2 "." $3 " (" $4 ") is not in R.java" }' \
  "$TMP/given" "$SYMS" > "$TMP/mismatch"
[ ! -s "$TMP/mismatch" ] || { cat "$TMP/mismatch" >&2; echo "aapt did not give the app's resources the ids of $APP_R (see res/values/public.xml)" >&2; exit 1; }

# Each library package's R: the symbols of its R.txt (of every AAR with that package), with the ids
# aapt gave them.  Symbols of an R.txt that the build lacks (resources of other versions of the
# library's dependencies) are left out and counted.
declare -A RTXT=()
for d in "${LIBS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then RTXT[$pkg]+=" $d/R.txt"; fi
done
for pkg in "${!RTXT[@]}"; do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; next }
    NF<3 || (($2" "$3) in done) { next }
    { k=$2" "$3; done[k]=1; if (!(k in val)) { missing++; next }
      if (!($2 in seen)) { seen[$2]=1; types[++nt]=$2 }
      body[$2]=body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i=1;i<=nt;i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
          print "}"
          if (missing) printf "aapt.sh: R of %s: %d symbols of its R.txt are not in this build, left out\n", pkg, missing > "/dev/stderr" }' \
    "$SYMS" ${RTXT[$pkg]} > "$out"
done

# 3. Robolectric
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
