package de.pellatec.truth

import android.os.Build
import android.os.Handler
import androidx.room.Room
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import de.pellatec.truth.components.room.GtDatabase
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class TruthSdkTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val base64 = object : ByteCodec {
        override fun decode(text: String) = Base64.getDecoder().decode(text)
        override fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
    }
    private val config = LocationConfig(10_000, 5_000, 25f, Priority.PRIORITY_HIGH_ACCURACY, 60_000, 3_600_000, 4)

    @Test
    fun `L1 without Play services the client does nothing, with them it is the fused one`() {
        val noOp = LocationClient.createLocationClient(context)
        assertTrue(noOp is NoOpLocationSource)
        assertNull(noOp.getLastLocation()!!.result)

        val fused = LocationClient.createLocationClient(context) { true }
        assertTrue(fused is FusedLocationSource)
        val request = (fused as FusedLocationSource).toLocationRequest(config)
        assertEquals(listOf(10_000L, 5_000L, 25f, Priority.PRIORITY_HIGH_ACCURACY, 60_000L, 3_600_000L, 4),
            listOf(request.intervalMillis, request.minUpdateIntervalMillis, request.minUpdateDistanceMeters,
                request.priority, request.maxUpdateDelayMillis, request.durationMillis, request.maxUpdates))
        @Suppress("DEPRECATION")
        val old: LocationRequest = ReflectiveLocationClient.toLocationRequest(config)
        assertEquals(request, old)
    }

    @Test
    fun `L2 the geohash cache opens with its table and hands out its DAO`() {
        val db = Room.inMemoryDatabaseBuilder(context, GtDatabase::class.java).allowMainThreadQueries().build()
        db.openHelper.writableDatabase.query("SELECT name FROM sqlite_master WHERE name = 'ghd'").use {
            assertTrue(it.moveToFirst())
        }
        assertTrue(db.geoHashDao() is GeoHashDaoImpl)
        db.close()
    }

    /** The server's side: recovers the request's AES key and signs a response with it. */
    private fun serverReply(request: SignedRequest, privateKey: java.security.PrivateKey, body: String,
                            contentType: String, timestamp: Long): Map<String, String> {
        val key = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
            .doFinal(base64.decode(request.encryptedKey))
        val secret = SecretKeySpec(key, "AES")
        assertEquals(request.signature, base64.encode(CryptoProvider.sign(secret, request.payload)))
        val signed = CryptoProvider.hash(body.toByteArray()) + "${contentType.substringBefore(";")}$timestamp${request.path}".toByteArray()
        return mapOf("de-timestamp" to "$timestamp", "de-signature" to "DEApiV1Sig " + base64.encode(CryptoProvider.sign(secret, signed)),
            "content-type" to contentType)
    }

    @Test
    fun `L3 a signed request gets a verified answer, and the rules refuse bad ones`() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val request = RequestSigner.createSignedRequest("POST", "v1/geo", "{}", "key-1", base64, keys.public.encoded, 1_000)
        assertEquals("/v1/geo", request.path)
        val json = "{\"ok\":true}"
        val headers = serverReply(request, keys.private, json, "application/json; charset=utf-8", 1_500)
        val ok = RequestSigner.verifyResponse(request, json, headers, base64, 2_000, 1_000)
        assertEquals(json, (ok as TryResult.Success).value)

        val encrypted = base64.encode(CryptoProvider.encrypt(request.secretKey, "plain words".toByteArray(), "AES"))
        val text = RequestSigner.verifyResponse(request, encrypted,
            serverReply(request, keys.private, encrypted, "text/plain", 1_500), base64, 2_000, 1_000)
        assertEquals("plain words", (text as TryResult.Success).value)

        fun failure(headers: Map<String, String>, now: Long = 2_000) =
            (RequestSigner.verifyResponse(request, json, headers, base64, now, 1_000) as TryResult.Failure).error
        assertTrue(failure(headers, now = 3_000) is ExpiredTimestampException)
        assertTrue(failure(headers - "de-timestamp") is ValidationException)
        assertTrue(failure(headers + ("de-signature" to "DEApiV1Sig ")) is BlankSignatureException)
        assertTrue(failure(headers + ("content-type" to "")) is BlankContentTypeException)
        assertTrue(failure(headers + ("content-type" to "text/html")) is NetworkException)
    }

    @Test
    fun `L4 a payload decrypts with the RSA-wrapped AES key, while the bundled one is not part of this build`() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val aes = CryptoProvider.generateSecretKey("AES", 128)
        val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, keys.private) }.doFinal(aes.encoded)
        val payload = CryptoProvider.encrypt(aes, "{\"apiKey\":\"k\"}".toByteArray(), "AES")
        val enc = Base64.getEncoder()
        val json = CredentialsCodec.decryptPayload(enc.encodeToString(keys.public.encoded), enc.encodeToString(wrapped),
            AndroidBase64Codec.INSTANCE, enc.encodeToString(payload))
        assertEquals("{\"apiKey\":\"k\"}", json)
        assertThrows(UnsupportedOperationException::class.java) { CredentialsCodec.decryptCredentials("x") }
    }

    @Test
    fun `L5 each DNS policy filters and orders, with the fallback only when nothing is left`() {
        val v4 = InetAddress.getByName("10.0.0.1")
        val v6 = InetAddress.getByName("::2")
        val v4b = InetAddress.getByName("10.0.0.2")
        fun sorted(policy: DnsSorter.SortPolicy): List<InetAddress> = ReflectionHelpers.callInstanceMethod(
            DnsSorter(policy), "sortAndFilter", ReflectionHelpers.ClassParameter.from(List::class.java, listOf(v4, v6, v4b)))
        assertEquals(listOf(v6, v4, v4b), sorted(DnsSorter.SortPolicy.Ipv6First))
        assertEquals(listOf(v4, v4b, v6), sorted(DnsSorter.SortPolicy.Ipv4First))
        assertEquals(listOf(v6), sorted(DnsSorter.SortPolicy.Ipv6Only))
        assertEquals(listOf(v4, v4b), sorted(DnsSorter.SortPolicy.Ipv4Only))
        assertEquals(listOf(v4, v6, v4b), sorted(DnsSorter.SortPolicy.Unfiltered))

        assertEquals(emptyList<InetAddress>(), DnsSorter(DnsSorter.SortPolicy.Ipv4Only).lookup("::1"))
        assertEquals(listOf(InetAddress.getByName("::1")), DnsSorter(DnsSorter.SortPolicy.Ipv4Only, true).lookup("::1"))
    }

    @Test
    fun `L6 request and response bodies go through OkHttp`() {
        val body = RequestBody("{}", "application/json".toMediaType())
        assertEquals("application/json; charset=utf-8", body.contentType().toString())
        assertEquals("{}", Buffer().also { body.writeTo(it) }.readUtf8())
        assertEquals(0L, emptyRequestBody().contentLength())
        assertNull(emptyRequestBody().contentType())
        val response = Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body("answer".toResponseBody()).build()
        assertEquals("answer", ResponseBody(response).string())
    }

    @Test
    fun `L7 entities map to JSON by their type`() {
        val json = EntityJsonMapper.toJson(GeoSnapshot(52.5, 13.4, true, "wifi", "10115", "radio"))
        assertEquals("{\"latitude_coarse\":52.5,\"longitude_coarse\":13.4,\"vpn_status\":true," +
            "\"connection_status\":\"wifi\",\"postal_code\":\"10115\",\"app\":\"radio\"}", json.toString())
        val event = EntityJsonMapper.toJson(EventLog("start", mapOf("screen" to mapOf("name" to "home"))))
        assertEquals("home", event.getAsJsonObject("params").getAsJsonObject("screen").get("name").asString)
        assertEquals(true, EntityJsonMapper.toJson(DeviceStatus(true, 5)).get("enabled").asBoolean)
    }

    @Test
    fun `L8 integrity checks, handler threads, results and elapsed time`() {
        ReflectionHelpers.setStaticField(Build::class.java, "PRODUCT", "sdk_gphone64_arm64")
        val checker = DeviceIntegrityChecker()
        assertTrue(checker.isEmulator())
        assertTrue(checker.isSuspiciousThrowable(ClassLoadException(ClassNotFoundException("x"))))
        assertFalse(checker.isSuspiciousThrowable(IllegalStateException()))
        val hooked = IllegalStateException().apply {
            stackTrace = arrayOf(StackTraceElement("de.robv.android.xposed.XposedBridge", "invoke", null, 1))
        }
        assertTrue(checker.isSuspiciousThrowable(RuntimeException(hooked)))

        val thread = HandlerThreads { it is IllegalStateException }
        assertTrue(thread.isAlive)
        thread.quit()
        val uncaught = LinkedBlockingQueue<Throwable>()
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        Handler(HandlerThreads { it is IllegalStateException }.looper).post { throw UnsupportedOperationException() }
        assertTrue(uncaught.poll(5, TimeUnit.SECONDS) is UnsupportedOperationException)
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)

        assertEquals(4, (TryResult.factory.runCatching { 2 + 2 } as TryResult.Success).value)
        val error = IllegalArgumentException()
        assertEquals(error, (TryResult.factory.runCatching { throw error } as TryResult.Failure).error)

        assertEquals(500L, TimeUtils.elapsedMillis(1_000, 1_500, 0, null))
        val now = System.currentTimeMillis()
        assertTrue(TimeUtils.elapsedMillis(now - 1_000, 0, 2, null) in 1_000..60_000)
    }
}
