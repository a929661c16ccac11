#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that Maven copied to target/aar, puts the
# app libraries' classes into target/classes and androidx.test's monitor into
# target/test-monitor.jar (for surefire), then runs Debian's aapt over the manifest and every
# res folder: the R classes go to target/generated-sources/r, the resources to
# target/resources.ap_, which Robolectric reads (src/test/resources/com/android/tools).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/classes $target/generated-sources/r
res=(-S src/main/res -S stubs/res)
for aar in $target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [[ $aar == */androidx.test.monitor-* ]]; then
        cp "$dir/classes.jar" $target/test-monitor.jar
    else
        unzip -qo "$dir/classes.jar" -d $target/classes
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:cn.pedant.SweetAlert:com.airbnb.lottie:com.pnikosis.materialishprogress:pub.devrel.easypermissions \
    -J $target/generated-sources/r -F $target/resources.ap_
