#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar onto the class paths, runs aapt on src/main/res and the libraries' res, and writes the
# test_config.properties that Robolectric reads.
set -e -o pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets

unpack() { # aar, class folder
    local dir=$T/aar/unpacked/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit 11: a jar holding only META-INF (support-v4)
        [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>&1 || [ $? = 11 ]; } | { grep -v '^caution: excluded' || true; }
    done
    return 0
}

RES=()
PACKAGES=()
for aar in $T/aar/main/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    # AndroidX res clashes with the support library's; their R classes are still generated.
    case $(basename "$aar") in androidx.*) ;; *) [ -d "$dir/res" ] && RES+=(-S "$dir/res") ;; esac
    [ -s "$dir/R.txt" ] && PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
for aar in $T/aar/test/*.aar; do
    [ -e $T/aar/main/$(basename "$aar") ] || unpack "$aar" $T/test-classes
done

ASSETS=$T/assets
[ -d src/main/assets ] && ASSETS=src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${RES[@]}" -A $ASSETS -J $T/generated-sources/r \
    --extra-packages $(IFS=:; echo "${PACKAGES[*]}") -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$ASSETS
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evvivan.vika
END
