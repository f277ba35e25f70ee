/*
 * Robolectric tests for the coroutine Store and the code around it: plugin setters, data emission,
 * ordered and failing updates, edits, migration checks, state unwrapping and two StoreCoroutine
 * cases. Each Store is built with its own scope, a read lambda and a write lambda, so a test
 * controls what is read and sees what is written. The fails helper runs a block and checks the
 * type of what it throws.
 */
package app.datastore

import app.coroutines.EditablePrefs
import app.migration.PrefsMigrator
import app.prefs.AllKeys
import app.prefs.PrefsHasAnyKey
import e0.PreferencesKey
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsStoreTest {
    /**
     * Builds EditablePrefs holding each given key with value 1, in the order given.
     */
    private fun prefs(vararg keys: String) = EditablePrefs(LinkedHashMap(keys.associate { PreferencesKey(it) to 1 }), true)

    private suspend fun fails(type: Class<out Throwable>, block: suspend () -> Unit) {
        // Catching Throwable also catches CancellationException; a block that returns normally
        // yields null, which isInstance rejects, so the assertion fails.
        val error = try { block(); null } catch (e: Throwable) { e }
        assertTrue("$error", type.isInstance(error))
    }

    @Test
    fun pluginSettersStoreTheirValues() = runBlocking<Unit> {
        var written: Any? = prefs()
        // The reader and the writer share written, so a value written through this store is read
        // back by the new store built below.
        val plugin = h5.SharedPreferencesPlugin(o3.PreferencesHolder(Store(CoroutineScope(Job()), { written }) { written = it }))
        // The two calls store a list under key list and a long under key count, through the plugin
        // and then through its holder.
        StoreCoroutine(plugin, listOf("x", "y"), "list", 2)(null)
        StoreCoroutine(plugin.holder, PreferencesKey("count"), 5L, 4)(null)
        val stored = (Store(CoroutineScope(Job()), { written }) {}.data.first() as EditablePrefs).asMap()
        assertEquals(5L, stored[PreferencesKey("count")])
        // A list is stored as a fixed prefix string followed by the plugin's list encoding.
        assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + plugin.listEncoder.encode(listOf("x", "y")), stored[PreferencesKey("list")])
    }

    @Test
    fun dataEmitsCurrentThenUpdatesAndEndsWithTheScope() = runBlocking<Unit> {
        val scope = CoroutineScope(Job())
        val store = Store(scope, { "a" }) {}
        val seen = Channel<Any?>(Channel.UNLIMITED)
        // Collecting first receives the current value, then one value per update.
        val collecting = launch { store.data.collect { seen.send(it) } }
        assertEquals("a", seen.receive())
        store.updateData { "$it+b" }
        assertEquals("a+b", seen.receive())
        // Cancelling the store's scope ends the collection, brings the collector count to zero,
        // and makes later updates fail with CancellationException.
        scope.cancel()
        withTimeout(5000) { collecting.join() }
        assertEquals(0, store.collectors.get())
        fails(CancellationException::class.java) { store.updateData { it } }
    }

    @Test
    fun updatesApplyInOrderAndFailuresLeaveTheData() = runBlocking<Unit> {
        var reads = 0
        // Only the first read throws, so only the first update fails; the next update reads again
        // and gets "s".
        val store = Store(CoroutineScope(Job()), { if (reads++ == 0) throw IOException("read") else "s" }) {}
        fails(IOException::class.java) { store.updateData { it } }
        // Three concurrent updates apply one after another, each seeing the previous result: s1,
        // then s12, then s123.
        val results = withTimeout(5000) { (1..3).map { n -> async { store.updateData { "$it$n" } } }.awaitAll() }
        assertEquals(listOf("s1", "s12", "s123"), results)
        // A transform that throws fails its update and leaves the data at s123.
        fails(IOException::class.java) { store.updateData { throw IOException("transform") } }
        assertEquals("s123", store.data.first())
    }

    @Test
    fun aFailingWriteFailsTheUpdateAndKeepsTheData() = runBlocking<Unit> {
        // A writer that throws fails the update, and data still gives "a".
        val store = Store(CoroutineScope(Job()), { "a" }) { throw IOException("write") }
        fails(IOException::class.java) { store.updateData { "b" } }
        assertEquals("a", store.data.first())
    }

    @Test
    fun unchangedUpdatesWriteAndEmitNothing() = runBlocking<Unit> {
        var writes = 0
        val store = Store(CoroutineScope(Job()), { prefs("a") }) { writes++ }
        val seen = Channel<Any?>(Channel.UNLIMITED)
        val collecting = launch { store.data.collect { seen.send(it) } }
        seen.receive()
        // Setting a to the value 1 it already has changes nothing, so none of the three edits
        // writes or emits.
        repeat(3) { c2.PreferencesEdit.edit(store) { it[PreferencesKey("a")] = 1 } }
        store.updateData { "changed" }
        assertEquals("changed", seen.receive())
        // Only "changed" was written, so there is exactly one write.
        assertEquals(1, writes)
        collecting.cancel()
    }

    @Test
    fun editChangesACopyAndFreezesIt() = runBlocking<Unit> {
        val start = prefs("a")
        // The edit works on a copy: the result has a and b, while start still holds only a.
        val edited = c2.PreferencesEdit.edit(Store(CoroutineScope(Job()), { start }) {}) { it[PreferencesKey("b")] = 2 } as EditablePrefs
        assertEquals(mapOf(PreferencesKey("a") to 1, PreferencesKey("b") to 2), edited.asMap())
        assertEquals(setOf(PreferencesKey("a")), start.asMap().keys)
        // The edited result is frozen and rejects any further set.
        assertThrows(IllegalStateException::class.java) { edited[PreferencesKey("b")] = 3 }
    }

    @Test
    fun migrationCheckFollowsGuardAndKeys() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("p", 0).edit().putInt("a", 1).commit()
        context.getSharedPreferences("empty", 0)
        // Asks whether the named shared preferences file holds a key that should still be migrated
        // into the stored prefs.
        fun check(name: String, keys: Set<String>, stored: EditablePrefs) =
            runBlocking { PrefsHasAnyKey(context, name, keys, KeyMapGuard(keys), PrefsMigrator()).hasAnyKey(stored) }
        // The file holds a, and a is not yet stored, so the answer is true.
        assertEquals(true, check("p", setOf("a", "b"), prefs("b")))
        // a is already stored, so nothing is left to migrate.
        assertEquals(false, check("p", setOf("a"), prefs("a")))
        // The file holds no b, and an empty key set matches nothing.
        assertEquals(false, check("p", setOf("b"), prefs()))
        assertEquals(false, check("p", setOf(), prefs()))
        // With AllKeys.SET, the file's a still gives true although stored has a; an empty file
        // gives false.
        assertEquals(true, check("p", AllKeys.SET, prefs("a")))
        assertEquals(false, check("empty", AllKeys.SET, prefs()))
    }

    @Test
    fun keyMapCollectorUnwrapsStatesAndRethrowsFailures() = runBlocking<Unit> {
        val out = mutableListOf<Any?>()
        // Kind 0 unwraps a DataState to its value, rethrows a FailedState's exception and rejects
        // InitialState with IllegalStateException.
        val states = KeyMapCollector(FlowCollector { out += it }, 0)
        states.emit(DataState("v", 3))
        fails(IOException::class.java) { states.emit(FailedState(IOException())) }
        fails(IllegalStateException::class.java) { states.emit(InitialState) }
        // Kind 1 emits the key set of the preferences instead.
        KeyMapCollector(FlowCollector { out += it }, 1).emit(prefs("k"))
        assertEquals(listOf("v", setOf(PreferencesKey("k"))), out)
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun channelFlowCaseDeliversWhatItsProducerSends() = runBlocking<Unit> {
        val out = mutableListOf<Any?>()
        // flowOn turns the flow into a ChannelFlow whose producer runs on Default; case 3 collects
        // what it sends, in order.
        val source = flowOf(1, 2, 3).flowOn(Dispatchers.Default) as ChannelFlow<Any?>
        coroutineScope { StoreCoroutine(FlowCollector<Any?> { out += it }, source, 3)(this) }
        assertEquals(listOf(1, 2, 3), out)
    }

    @Test
    fun windowLayoutCaseSendsTheBackendsInfoAndUnregisters() = runBlocking<Unit> {
        val backend = androidx.window.layout.adapter.extensions.ExtensionWindowBackend()
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The first layout info is an empty list here; once first() cancels the flow, the backend
        // must hold no consumers, so the listener was unregistered.
        assertEquals(emptyList<Any?>(), w0.WindowInfoTracker(backend).windowLayoutInfo(activity).first())
        assertTrue(backend.consumers.isEmpty())
    }
}
