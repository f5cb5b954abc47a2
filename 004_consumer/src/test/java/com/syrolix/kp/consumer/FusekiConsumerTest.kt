/*
 * Tests FusekiConsumer against the dataset held in dataset: once by replaying a dump through the
 * consumer application, once by sending messages to a consumer built here. Resources live under a
 * fresh namespace each run, and values reads a resource's objects back with SPARQL to check what
 * each operation left behind.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.producer.Operation
import com.syrolix.kp.producer.StringSource
import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util
import java.io.File
import java.io.FileOutputStream
import org.apache.jena.rdfconnection.RDFConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.springframework.boot.SpringApplication

class FusekiConsumerTest {
    val dataset = "http://localhost:3030/ds"
    val ns = "http://example.com/${System.nanoTime()}/"
    val graph = "${ns}graph"

    // The objects of the resource's property in the graph (the default graph when null)
    fun values(s: String, p: String, g: String? = graph): List<String> = RDFConnection.connect(dataset).use { conn ->
        val pattern = "<$ns$s> <$ns$p> ?o"
        val result = mutableListOf<String>()
        // Sorted so that several objects compare as a list in a fixed order.
        conn.querySelect("SELECT ?o { ${if (g == null) pattern else "GRAPH <$g> { $pattern }"} } ORDER BY ?o") { result += it.get("o").toString() }
        result
    }

    /**
     * Each string is a list of space-separated terms; quoted ones stay as they are, the others get
     * the namespace and angle brackets, and each triple ends in " .", so "m1 unit u1" gives three
     * namespaced URIs followed by " .".
     */
    fun turtle(vararg triples: String) = triples.joinToString("\n") { it.split(" ").joinToString(" ", postfix = " .") { t -> if (t.startsWith("\"")) t else "<$ns$t>" } }

    @Test
    fun `a replayed dump lands in the dataset, a changed resource replaces its statements and a deleted one loses them`(@TempDir dir: File) {
        val dump = File(dir, "dump.yaml")
        FileOutputStream(dump).use {
            val producer = KPProducer(S3Util()).dumpProducerFor(it)
            producer.replaceResource("${ns}m1", StringSource(turtle("m1 label \"one\"", "m1 unit u1", "s1 measures m1")), graph)
            // This replacement drops m1's unit and relabels it, while s1's link to m1 is sent
            // again.
            producer.replaceResource("${ns}m1", StringSource(turtle("m1 label \"uno\"", "s1 measures m1")), graph)
            producer.replaceRow("${ns}r1", mapOf("uri" to "${ns}r1"))
            // With no graph given, the graph is named by the target, as the last assertion reads
            // it.
            producer.replaceGraph("${ns}d1", StringSource(turtle("d1 label \"graph\"")))
            producer.replaceResource("${ns}d1", StringSource(turtle("d1 label \"gone\"")))
            // Deleting d1 clears its default-graph statements but, as asserted below, not the
            // graph named d1.
            producer.deleteResource("${ns}d1")
        }
        SpringApplication.run(FusekiConsumerApplication::class.java, "--replay=$dump", "--fuseki.consumer.dataset=$dataset").close()

        assertEquals(listOf("uno"), values("m1", "label"))
        assertEquals(listOf<String>(), values("m1", "unit"))
        assertEquals(listOf("${ns}m1"), values("s1", "measures"))
        assertEquals(listOf<String>(), values("d1", "label", null))
        assertEquals(listOf("graph"), values("d1", "label", "${ns}d1"))
    }

    @Test
    fun `graph operations and updates apply to the dataset`() {
        // The qualified this sets the consumer's dataset from the test's field of the same name.
        val consumer = FusekiConsumer().apply { this.dataset = this@FusekiConsumerTest.dataset }
        fun send(op: Operation, target: String?, data: String = "", g: String? = null, type: String = "text/turtle") =
            consumer.process(DataMessage(op, target, StringSource(data, type), 0, g))

        // replace_resource acts within one graph: replacing a in the default graph leaves the
        // named graph's copy.
        send(Operation.replace_resource, "${ns}a", turtle("a p \"default\""))
        send(Operation.replace_resource, "${ns}a", turtle("a p \"named\""), graph)
        send(Operation.replace_resource, "${ns}a", turtle("a p \"default2\""))
        assertEquals(listOf("default2"), values("a", "p", null))
        assertEquals(listOf("named"), values("a", "p"))

        // Sent as N-Triples rather than Turtle.
        send(Operation.addto_graph, graph, "<${ns}b> <${ns}p> \"n-triples\" .\n", type = "application/n-triples")
        assertEquals(listOf("n-triples"), values("b", "p"))
        // Replacing the graph removes a and b, leaving only c.
        send(Operation.replace_graph, graph, turtle("c p \"only\""))
        assertEquals(listOf<String>(), values("a", "p") + values("b", "p"))
        assertEquals(listOf("only"), values("c", "p"))
        send(Operation.update, null, "INSERT DATA { GRAPH <$graph> { <${ns}c> <${ns}p> \"more\" } }")
        assertEquals(listOf("more", "only"), values("c", "p"))
        // Nothing is asserted about this rowset; the graph delete after it still applies.
        send(Operation.replace_rowset, null, "uri: x\n", type = "text/yaml")
        send(Operation.delete_graph, graph)
        assertEquals(listOf<String>(), values("c", "p"))
    }
}
