#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR that dependency:copy-dependencies left in
# TARGET/aar, puts the classes of the app's libraries in TARGET/classes and those of the test
# libraries in TARGET/test-libs, then has Debian's aapt make R for the app and for every library
# package, with the app's resources first so that they win.
set -e
T=$1 FRAMEWORK=$2
mkdir -p "$T/classes" "$T/test-libs" "$T/generated-sources/r" src/main/assets
res=() pkgs=()
for aar in "$T"/aar/*/*/*.aar; do
	d=${aar%.aar}
	rm -rf "$d" && unzip -q -o "$aar" -d "$d"
	case $aar in "$T"/aar/main/*) out=$T/classes ;; *) out=$T/test-libs ;; esac
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
	case $aar in "$T"/aar/main/*)
		[ -d "$d/res" ] && res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)") ;;
	esac
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
