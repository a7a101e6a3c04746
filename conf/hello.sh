#!/bin/sh
# Example process for DbContentMgr -pre/-post (conf/dbcontent-pre.txt).
echo "process run in $(pwd) at $(date)"
