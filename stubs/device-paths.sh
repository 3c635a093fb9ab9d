#!/bin/sh
# Lays out the device paths the app names (run as root): its data folder, where its installer
# copies the asset `ffmpeg` (a script that runs this machine's ffmpeg), and /system/bin/chmod,
# which the installer runs on the copy.
set -e
mkdir -p /data/data/creative.tech.videoeditor /system/bin
chmod 777 /data/data/creative.tech.videoeditor
rm -f /data/data/creative.tech.videoeditor/ffmpeg # a fresh install: the app copies the current asset
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
