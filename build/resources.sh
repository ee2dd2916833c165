#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the classpath, makes R
# and target/resources.ap_ with Debian's aapt, and makes the media-api stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd $t/classes && jar xf "$OLDPWD/$j")
    done
    if [ -d "$d/res" ]; then
        # aapt v1 knows no <id name="x"/> in values.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    # androidx.cardview.R is the first commit's own file.
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then
        pkgs+=("$pkg")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

# https://media-api.example points at this machine in tests and runs (stubs/media-api).
if [ ! -f $t/media-api.jks ]; then
    keytool -genkeypair -keystore $t/media-api.jks -storepass changeit -keypass changeit -alias media-api \
        -keyalg RSA -validity 3650 -dname CN=media-api.example -ext SAN=dns:media-api.example
    keytool -exportcert -keystore $t/media-api.jks -storepass changeit -alias media-api -file $t/media-api.cer
    keytool -importcert -noprompt -keystore $t/truststore.jks -storepass changeit -alias media-api -file $t/media-api.cer
fi
printf '127.0.0.1 media-api.example localhost\n' > $t/hosts
