#!/bin/sh
# Stand-in for the device's fonts folder: FontTools lists /system/fonts, which this machine lacks,
# so two of its TrueType fonts (Debian's fonts-dejavu-core) are copied there under their own names.
set -e
mkdir -p /system/fonts
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf /usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf /system/fonts/
