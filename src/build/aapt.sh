# Unpacks the support library's AARs for the build and makes R with Debian's aapt.
# $1: the build folder (target). AAR classes go into classes/ (test AARs, which Robolectric brings:
# androidx.test monitor and espresso-idling-resource, into test-classes/),
# their resources join src/main/res, and aapt writes R into generated-sources/r and the
# resource apk that Robolectric reads into resources.ap_.
T=$1
B=$(dirname "$T")
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # aar, classes folder
    d="$T/aar-x/$(basename "$1" .aar)"
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
res=""
pkgs=""
for a in "$T"/aar/*.aar; do
    unpack "$a" "$T/classes"
    d="$T/aar-x/$(basename "$a" .aar)"
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
for a in "$T"/test-aar/*.aar; do
    [ -f "$a" ] && unpack "$a" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $res -A "$B/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
