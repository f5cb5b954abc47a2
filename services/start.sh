#!/usr/bin/env bash
# Installs and starts, on this machine, the servers that the programs and their tests use:
# Kafka (127.0.0.1:9092), Fuseki (127.0.0.1:3030, dataset /ds), PostgreSQL with PostGIS (127.0.0.1:5432, database kp),
# Cassandra (127.0.0.1:9042), the stand-in S3 (127.0.0.1:4569) and the stand-in flood-monitoring service
# (an HTTP proxy on 127.0.0.1:8765).
# A server that already answers on its port is left as it is. State and logs go under $KP_SERVICES_DIR.
set -eu
HERE="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(dirname "$HERE")"
RUN="${KP_SERVICES_DIR:-/tmp/kp-services}"
mkdir -p "$RUN"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() { # port name seconds
    for _ in $(seq 1 "$3"); do listening "$1" && { echo "$2 is up on port $1"; return 0; }; sleep 1; done
    echo "$2 did not start: see $RUN" >&2; exit 1
}

# Classpath of Maven artifacts, resolved through a throwaway POM
classpath() { # name artifact...
    local dir="$RUN/$1" deps=""
    mkdir -p "$dir"
    shift
    for a in "$@"; do
        IFS=: read -r g n v <<< "$a"
        deps="$deps<dependency><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version></dependency>"
    done
    cat > "$dir/pom.xml" <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>kp.services</groupId><artifactId>$(basename "$dir")</artifactId><version>1</version><dependencies>$deps</dependencies></project>
POM
    [ -s "$dir/classpath" ] || mvn -B -q -f "$dir/pom.xml" dependency:build-classpath -Dmdep.outputFile="$dir/classpath" >&2
    cat "$dir/classpath"
}

start_kafka() {
    listening 9092 && return 0
    local cp
    cp="$(classpath kafka org.apache.kafka:kafka_2.13:3.9.1 org.slf4j:slf4j-simple:1.7.36)"
    cat > "$RUN/kafka/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$RUN/kafka/data
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
num.partitions=1
PROPS
    [ -d "$RUN/kafka/data" ] || java -cp "$cp" kafka.tools.StorageTool format -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" -c "$RUN/kafka/server.properties" > "$RUN/kafka/format.log" 2>&1
    java -Xmx512m -cp "$cp" kafka.Kafka "$RUN/kafka/server.properties" < /dev/null > "$RUN/kafka.log" 2>&1 &
    wait_for 9092 Kafka 90
}

start_fuseki() {
    listening 3030 && return 0
    local cp
    cp="$(classpath fuseki org.apache.jena:jena-fuseki-server:5.6.0)"
    (cd "$RUN/fuseki" && exec java -Xmx1g -cp "$cp" org.apache.jena.fuseki.main.cmds.FusekiServerCmd --localhost --port 3030 --mem --update /ds) < /dev/null > "$RUN/fuseki.log" 2>&1 &
    wait_for 3030 Fuseki 60
}

start_postgis() {
    listening 5432 && return 0
    local bin=/usr/lib/postgresql/15/bin data="$RUN/postgres"
    if [ ! -x "$bin/initdb" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
        apt-get update -qq && apt-get install -y -qq postgresql-15-postgis-3 > "$RUN/apt-postgis.log"
    fi
    if [ ! -d "$data" ]; then
        mkdir -p "$data" && chown postgres "$data"
        runuser -u postgres -- "$bin/initdb" -D "$data" -A trust -U postgres > "$RUN/postgres-init.log"
    fi
    runuser -u postgres -- "$bin/pg_ctl" -D "$data" -l "$data/server.log" -o "-c listen_addresses=127.0.0.1 -p 5432 -k /tmp" start < /dev/null > /dev/null
    wait_for 5432 PostgreSQL 30
    psql -h 127.0.0.1 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'kp'" | grep -q 1 || psql -h 127.0.0.1 -U postgres -qc "CREATE DATABASE kp"
}

start_cassandra() {
    listening 9042 && return 0
    local cp dir="$RUN/cassandra"
    cp="$(classpath cassandra org.apache.cassandra:cassandra-all:5.0.9)"
    mkdir -p "$dir/data"
    cat > "$dir/cassandra.yaml" <<YAML
cluster_name: kp
commitlog_sync: periodic
commitlog_sync_period: 10000ms
partitioner: org.apache.cassandra.dht.Murmur3Partitioner
endpoint_snitch: SimpleSnitch
seed_provider:
  - class_name: org.apache.cassandra.locator.SimpleSeedProvider
    parameters:
      - seeds: "127.0.0.1:7000"
listen_address: 127.0.0.1
rpc_address: 127.0.0.1
YAML
    java -Xms1g -Xmx1g --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
        --add-exports java.base/jdk.internal.ref=ALL-UNNAMED -Dcassandra.config="file://$dir/cassandra.yaml" \
        -Dcassandra.storagedir="$dir/data" -Dcassandra-foreground=yes -Dlogback.configurationFile="$HERE/logback.xml" \
        -cp "$cp" org.apache.cassandra.service.CassandraDaemon < /dev/null > "$RUN/cassandra.log" 2>&1 &
    wait_for 9042 Cassandra 180
}

start_s3() {
    listening 4569 && return 0
    [ -d "$ROOT/stubs/s3/node_modules/s3rver" ] || (cd "$ROOT/stubs/s3" && npm install --no-audit --no-fund --no-package-lock > "$RUN/npm-s3.log" 2>&1)
    S3_DIR="$RUN/s3" node "$ROOT/stubs/s3/server.js" < /dev/null > "$RUN/s3.log" 2>&1 &
    wait_for 4569 "S3 stand-in" 30
}

start_flood_monitoring() {
    listening 8765 && return 0
    node "$ROOT/stubs/flood-monitoring/server.js" < /dev/null > "$RUN/flood-monitoring.log" 2>&1 &
    wait_for 8765 "Flood-monitoring stand-in" 30
}

start_kafka
start_fuseki
start_postgis
start_cassandra
start_s3
start_flood_monitoring
