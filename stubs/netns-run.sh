#!/bin/sh
# Stand-in for the phone's Wi-Fi network, where RestHttpActivity starts the web server only on a
# 192.x address: makes the network namespace $NETNS_NAME with $NETNS_IP on one end of a veth pair
# (the other end, $NETNS_PEER_IP, stays outside, for a browser on this machine) and runs the
# command in it. Root and `ip netns`. The namespace goes when the command ends.
# Usage: stubs/netns-run.sh COMMAND [ARGUMENT...]
set -eu
NS=${NETNS_NAME:-backend}
APP_IP=${NETNS_IP:-192.168.77.1}
PEER_IP=${NETNS_PEER_IP:-192.168.77.2}
cleanup() {
  ip netns del "$NS" 2>/dev/null || true
  ip link del "$NS-out" 2>/dev/null || true
}
cleanup
trap cleanup EXIT
trap 'exit 130' INT TERM
ip netns add "$NS"
ip link add "$NS-out" type veth peer name "$NS-in"
ip link set "$NS-in" netns "$NS"
ip addr add "$PEER_IP/24" dev "$NS-out"
ip link set "$NS-out" up
ip netns exec "$NS" ip link set lo up
ip netns exec "$NS" ip addr add "$APP_IP/24" dev "$NS-in"
ip netns exec "$NS" ip link set "$NS-in" up
ip netns exec "$NS" "$@"
