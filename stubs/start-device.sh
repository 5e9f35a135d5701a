#!/usr/bin/env bash
# start-device.sh: starts the inverter stand-in (DeviceStandIn.java, NOT a model of the device) for tries
# and tests. socat makes a pty pair: one end linked as /dev/ttyUSB0 (override with ST_PORT), which the
# program lists and opens like a USB adapter; the stand-in answers Modbus RTU on the other end.
# Ctrl-C / SIGTERM stops the stand-in and socat. Prints "stand-in ready ..." once it listens.
#   usage: bash stubs/start-device.sh <unit>... [<hexRegister>=<value>]...
#   e.g.   bash stubs/start-device.sh 1 2 0x7000=5000 0xF00A=5000
# Classpath: $CP if set, else taken once from the project's pom.xml via mvn (cached in /tmp).
# Writing /dev/ttyUSB0 needs root (or a writable /dev).
set -u
here=$(cd "$(dirname "$0")" && pwd)
repo=$(dirname "$here")
port=${ST_PORT:-/dev/ttyUSB0}
far=/tmp/st-device.$$

if [ -z "${CP:-}" ]; then
  cache=/tmp/st-drive-standin.classpath
  if [ ! -s "$cache" ] || [ "$repo/pom.xml" -nt "$cache" ]; then
    mvn -q -B -f "$repo/pom.xml" dependency:build-classpath -Dmdep.outputFile="$cache" >&2 || exit 1
  fi
  CP=$(cat "$cache")
fi

# socat would silently take over a live link; a dead one (left by a killed socat) is removed
if [ -L "$port" ] && [ ! -e "$port" ]; then rm -f "$port"; fi
if [ -e "$port" ]; then echo "$port is in use (another stand-in running?)" >&2; exit 1; fi

socat pty,raw,echo=0,link="$port" pty,raw,echo=0,link="$far" &
socat_pid=$!
java_pid=
stop() { # the stand-in keeps nothing worth a graceful close (which takes jSerialComm seconds)
  [ -n "$java_pid" ] && kill -KILL "$java_pid" 2>/dev/null
  kill "$socat_pid" 2>/dev/null
  wait 2>/dev/null
}
trap stop EXIT
trap 'exit 143' TERM INT HUP

for _ in $(seq 100); do [ -e "$port" ] && [ -e "$far" ] && break; sleep 0.05; done
[ -e "$far" ] || { echo "socat did not create $port / $far" >&2; exit 1; }

ST_PORT="$port" java -cp "$CP" "$here/DeviceStandIn.java" "$far" "$@" &
java_pid=$!
wait -n $java_pid $socat_pid # ends when either one ends
