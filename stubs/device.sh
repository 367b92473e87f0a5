#!/usr/bin/env bash
# Stand-in for the handle with the accelerometer (hardware these machines lack), not the device.
# Opens a pseudo-terminal at PORT with socat (Debian package socat), prints each command line
# the program sends, and sends the given acceleration values [m/s^2], one a line, over and over,
# about every 20 ms. Type PORT as "Port address" in the setup screen.
# Usage: stubs/device.sh PORT VALUE [VALUE ...]   e.g. stubs/device.sh /tmp/vb-port 0.5 -1.25
if [ "$1" = "--serve" ]; then
	shift
	while :; do for v in "$@"; do echo "$v"; sleep 0.02; done; done &
	while IFS= read -r line; do echo "received: $line" >&2; done
	kill $!
	exit
fi
[ $# -ge 2 ] || { echo "usage: $0 PORT VALUE [VALUE ...]" >&2; exit 2; }
port=$1; shift
exec socat PTY,raw,echo=0,wait-slave,link="$port" EXEC:"$0 --serve $*"
