/*
 * Unit-tests small helpers on the plain JVM, each test feeding chosen inputs and asserting the
 * results. It covers list and map helpers, shared lambda constants, exception checks,
 * copy-on-construct extras and the Koin definition registry's override rule. It also covers level
 * filtering in the loggers and lookup by class in definition parameters.
 */
package volumelock.vlocker

import app.definitions.DefinitionRegistry
import app.extras.Extras
import app.extras.MutableExtras
import app.log.ConsoleLogger
import app.log.LogLevel
import app.log.Logger
import app.util.addIfNotNull
import app.util.associateWithIndex
import app.util.isProcessCanceledException
import app.util.newHashMapWithExpectedSize
import app.util.optimizeList
import app.util.rethrowUnchecked
import app.util.truePredicate
import app.util.unitFunction3
import com.intellij.openapi.progress.ProcessCanceledException
import di.parameters.DefinitionParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.error.DefinitionOverrideException
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.qualifier.named
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

/** The helpers in app/ and di.parameters, plain JVM. */
class AppUtilitiesTest {
    @Test
    fun collectionHelpers() {
        val list = mutableListOf("a")
        list.addIfNotNull(null)
        list.addIfNotNull("b")
        assertEquals(listOf("a", "b"), list)

        assertEquals(emptyList<String>(), arrayListOf<String>().optimizeList())
        val one = arrayListOf("x")
        // optimizeList keeps an empty list equal to emptyList and returns a single element in a
        // new list, but returns the three-element ArrayList itself.
        assertNotSame(one, one.optimizeList())
        assertEquals(listOf("x"), one.optimizeList())
        val three = arrayListOf(1, 2, 3)
        assertSame(three, three.optimizeList())

        // A repeated key keeps its first position and takes its last index.
        val indexes = listOf("a", "b", "a").associateWithIndex()
        // Traced: a gets 0, b gets 1, then the second a overwrites a's index with 2.
        assertEquals(mapOf("a" to 2, "b" to 1), indexes)
        assertEquals(listOf("a", "b"), indexes.keys.toList())

        // Room for the expected entries without a resize: 13 entries need more than 16 buckets.
        for (n in listOf(2, 13, 100)) {
            // buckets * 3 / 4 is the resize threshold at HashMap's default load factor of 0.75, in
            // integer arithmetic; 100 entries thus need at least 256 buckets, since 128 allow only
            // 96.
            assertTrue("$n", bucketsOf(newHashMapWithExpectedSize<Int, Int>(n)) * 3 / 4 >= n)
        }
    }

    @Test
    fun lambdaConstantsAndExceptionHelpers() {
        assertTrue(truePredicate<String?>()(null))
        assertEquals(Unit, unitFunction3()(1, "2", null))

        assertTrue(ProcessCanceledException().isProcessCanceledException())
        // An anonymous subclass passes too, so the check is not limited to the exact class.
        assertTrue(object : ProcessCanceledException() {}.isProcessCanceledException())
        assertFalse(IllegalStateException().isProcessCanceledException())

        // A checked exception goes out as it is, unwrapped.
        val checked = IOException("disk")
        assertSame(checked, assertThrows(IOException::class.java) { throw rethrowUnchecked(checked) })
    }

    @Test
    fun extrasAreCopiedOnceAndEmptyExtrasHoldNothing() {
        val key = object : Extras.ExtraKey<Int> {}
        val other = object : Extras.ExtraKey<String> {}
        assertNull(Extras.EmptyExtras.get(key))

        val first = MutableExtras(Extras.EmptyExtras).apply { put(key, 1) }
        val copy = MutableExtras(first)
        first.put(key, 2)
        copy.put(other, "only in the copy")
        // The copy took key = 1 when it was built, and later writes stay on the side that made
        // them: first moves to 2, and other exists only in the copy.
        assertEquals(1, copy.get(key))
        assertEquals(2, first.get(key))
        assertNull(first.get(other))
    }

    @Test
    fun aMappingIsReplacedOnlyWhenOverrideIsAsked() {
        // Two String factories under the same qualifier, told apart only by the value they
        // produce.
        fun factory(value: String) = FactoryInstanceFactory(BeanDefinition(
            named("_root_"), String::class, null, { value }, Kind.Factory))
        val registry = DefinitionRegistry()
        val first = factory("first")
        val second = factory("second")
        registry.saveFactory("a", first)

        val error = assertThrows(DefinitionOverrideException::class.java) { registry.saveFactory("a", second) }
        assertEquals("Already existing definition for ${second.beanDefinition} at a", error.message)
        // The refused save leaves the first factory mapped under the key.
        assertSame(first, registry.factories["a"])

        registry.saveFactory("a", second, override = true)
        assertSame(second, registry.factories["a"])
    }

    @Test
    fun loggersWriteOnlyFromTheirLevelUp() {
        val written = mutableListOf<String>()
        // At INFO, write receives the INFO and ERROR calls and never the DEBUG one.
        val logger = object : Logger(LogLevel.INFO) {
            override fun write(level: LogLevel, msg: String) {
                written += "$level $msg"
            }
        }
        logger.debug("d")
        logger.info("i")
        logger.error("e")
        // Below the logger's level, logLazy must not even run its lambda; fail throws if it does.
        logger.logLazy(LogLevel.DEBUG) { fail("a disabled message was built"); "" }
        logger.logLazy(LogLevel.ERROR) { "lazy" }
        assertEquals(listOf("INFO i", "ERROR e", "ERROR lazy"), written)
        assertTrue(logger.isLoggable(LogLevel.INFO))
        assertFalse(logger.isLoggable(LogLevel.DEBUG))

        val console = ConsoleLogger()
        // A ConsoleLogger built with no arguments reports even ERROR as not loggable.
        assertFalse(console.isLoggable(LogLevel.ERROR))
        console.logLazy(LogLevel.ERROR) { fail("the console logger built a message"); "" }
    }

    @Test
    fun definitionParametersFindTheFirstValueOfAClass() {
        val parameters = DefinitionParameters()
        // withValue returns the same parameters object, so the calls chain onto one instance.
        assertSame(parameters, parameters.withValue(1).withValue("one").withValue(2).withValue("two"))
        assertEquals(1, parameters.findValue<Int>(Int::class))
        // findValue returns the first stored value that is an instance of the class, in insertion
        // order: Int finds 1 ahead of 2, CharSequence finds the String "one", and Double finds
        // nothing.
        assertEquals("one", parameters.findValue<CharSequence>(CharSequence::class))
        assertNull(parameters.findValue<Double>(Double::class))
    }

    /** A HashMap's bucket count, as its serialised form records it. */
    private fun bucketsOf(map: HashMap<*, *>): Int {
        val ints = mutableListOf<Int>()
        object : ObjectOutputStream(ByteArrayOutputStream()) {
            override fun writeInt(value: Int) {
                ints += value
                super.writeInt(value)
            }
        }.writeObject(map)
        // HashMap's serialisation writes its bucket count with its first writeInt call, before its
        // size, so the first captured int is the capacity.
        return ints.first()
    }
}
