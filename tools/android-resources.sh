#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). No Gradle, no Android SDK:
#  1. makes sure Debian's aapt and android-framework-res are installed (installs them if root);
#  2. explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts
#     their classes.jar (and libs/*.jar) into target/classes or target/test-classes;
#  3. runs aapt over the app's res/ plus the AARs' res/ into one resource APK (Robolectric's
#     binary resources read it), resources that com.dalritra.R names pinned to its numbers (PinIds.java), and generates R.java for com.duowan.bbs and every library
#     package whose code uses R;
#  4. leaves the app package's generated R.java out of the compile when the source directory
#     holds a hand-written one (aapt's copy stays in target/aapt/r for comparison).
#
# Inputs come as environment variables (set in pom.xml), not as arguments: a "-Dexec.args=..."
# on the mvn command line replaces the arguments of every exec:exec execution, this one too.
set -euo pipefail

java_src=${ANDROID_JAVA_SRC:?}                # ${project.build.sourceDirectory}
build=${ANDROID_BUILD_DIR:?}
manifest=${ANDROID_MANIFEST:?}
res=${ANDROID_RES:?}
assets=${ANDROID_ASSETS:-}
extra_packages=${ANDROID_EXTRA_PACKAGES:-}   # colon separated, may be empty
jar_tool=${ANDROID_JAR_TOOL:-jar}            # ${java.home}/bin/jar
tools_dir=$(cd "$(dirname "$0")" && pwd)

framework_res=/usr/share/android-framework-res/framework-res.apk
debian_packages="aapt android-framework-res"

log() { echo "[android-resources] $*"; }
die() { echo "[android-resources] ERROR: $*" >&2; exit 1; }

# ---- 1. tools -----------------------------------------------------------------------------
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$framework_res" ]; then
    if [ "$(id -u)" = 0 ]; then
        sudo_cmd=()
    elif command -v sudo >/dev/null 2>&1 && sudo -n true 2>/dev/null; then
        sudo_cmd=(sudo -n)
    else
        die "Debian packages missing: run  sudo apt-get update && sudo apt-get install -y $debian_packages"
    fi
    log "installing Debian packages: $debian_packages"
    mkdir -p "$build"
    apt_log=$build/apt-get.log
    if ! { "${sudo_cmd[@]}" apt-get update -qq &&
           "${sudo_cmd[@]}" env DEBIAN_FRONTEND=noninteractive \
               apt-get install -y -qq --no-install-recommends $debian_packages; } >"$apt_log" 2>&1; then
        cat "$apt_log" >&2
        die "apt-get install $debian_packages failed"
    fi
    command -v aapt >/dev/null 2>&1 || die "aapt still not found after apt-get install"
    [ -f "$framework_res" ] || die "$framework_res still missing after apt-get install"
fi

# ---- 2. AARs ------------------------------------------------------------------------------
aar_root=$build/aar
exploded_root=$aar_root/exploded
mkdir -p "$exploded_root" "$build/classes" "$build/test-classes"

lib_res_args=()
lib_packages=()

explode() { # explode AAR into DIR, and its classes.jar (+ libs/*.jar) into DIR/classes; once per AAR
    local aar=$1 dir=$2 jar
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
        rm -rf "$dir"
        mkdir -p "$dir/classes"
        (cd "$dir" && "$jar_tool" xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$dir/classes" && "$jar_tool" xf "$jar")
        done
        rm -f "$dir/classes/META-INF/MANIFEST.MF"
        touch "$dir/.exploded"
    fi
}

for scope in main test; do
    if [ "$scope" = main ]; then dest=$build/classes; else dest=$build/test-classes; fi
    shopt -s nullglob
    for aar in "$aar_root/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$exploded_root/$name
        explode "$aar" "$dir"
        cp -Rp "$dir/classes/." "$dest/"   # the AAR's classes join the project's own
        # resources of the main (compile/runtime) AARs go into the app's resource APK
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                lib_res_args+=(-S "$dir/res")
            fi
            # an AAR whose R.txt lists symbols has code that may use its own R class
            if [ -s "$dir/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
                [ -n "$pkg" ] && lib_packages+=("$pkg")
            fi
        fi
    done
    shopt -u nullglob
done

# ---- 3. aapt ------------------------------------------------------------------------------
out=$build/aapt
gen=$build/generated-sources/aapt
rm -rf "$out/r" "$gen"
mkdir -p "$out/r" "$gen"

packages=()
[ -n "$extra_packages" ] && IFS=: read -r -a packages <<< "$extra_packages"
packages+=("${lib_packages[@]}")
# de-duplicate, keep order
packages_joined=$(printf '%s\n' "${packages[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

asset_args=()
[ -n "$assets" ] && [ -d "$assets" ] && asset_args=(-A "$assets")

extra_args=()
[ -n "$packages_joined" ] && extra_args=(--extra-packages "$packages_joined")

# The app's res/ is copied, and a first pass tells what the build defines (R.txt). PinIds then
# writes public.xml and pinned_ids.xml into the copy: every resource that the hand-written
# com.dalritra.R names keeps its number there. The second pass builds the APK and R classes.
res_copy=$out/res
rm -rf "$res_copy" "$out/pass1"
mkdir -p "$out/pass1/r"
cp -R "$res/." "$res_copy/"
aapt_package() { # OUT_DIR R_DIR [aapt args...]
    local dir=$1 rdir=$2
    shift 2
    aapt package -f -m --auto-add-overlay \
        -M "$manifest" \
        -S "$res_copy" "${lib_res_args[@]}" \
        "${asset_args[@]}" \
        -I "$framework_res" \
        -J "$rdir" \
        --output-text-symbols "$dir" \
        "${extra_args[@]}" "$@"
}
log "aapt: app res + $(( ${#lib_res_args[@]} / 2 )) AAR res dirs -> $out/resources.ap_"
log "aapt: R.java also for ${packages_joined:-no other package}"
aapt_package "$out/pass1" "$out/pass1/r"
lib_res_dirs=()
for ((i = 1; i < ${#lib_res_args[@]}; i += 2)); do lib_res_dirs+=("${lib_res_args[$i]}"); done
"$(dirname "$jar_tool")/java" "$tools_dir/PinIds.java" "$java_src/com/dalritra/R.java" "$out/pass1/R.txt" \
    "$res_copy/values" "$res_copy" "${lib_res_dirs[@]}"
aapt_package "$out" "$out/r" -F "$out/resources.ap_"

# ---- 4. R.java files into the compile, minus the app's own when it is hand-written ----------
cp -R "$out/r/." "$gen/"
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
app_r=$(echo "$app_package" | tr . /)/R.java
if [ -f "$java_src/$app_r" ]; then
    rm -f "$gen/$app_r"
    log "$app_package.R: the hand-written one is compiled; aapt's copy is only in $out/r"
fi
