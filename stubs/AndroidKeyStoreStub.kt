// Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: an in-memory
// KeyStore plus an AES KeyGenerator that takes the alias from a KeyGenParameterSpec.
package com.calnevan.qingyuan.stubs

import java.io.*
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.*
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.*
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStub {
    private val keys = ConcurrentHashMap<String, Pair<SecretKey, Date>>()

    /** Adds the provider once; a copy left by another Robolectric sandbox's class loader is replaced. */
    fun install(): Unit = synchronized(Security::class.java) {
        val present = Security.getProvider("AndroidKeyStore")
        if (present is AndroidKeyStoreProvider) return
        if (present != null) Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStoreProvider())
    }

    class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore stand-in") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        private fun no(): Nothing = throw UnsupportedOperationException("not kept by the AndroidKeyStore stand-in")
        override fun engineGetKey(alias: String?, password: CharArray?): Key? = keys[alias]?.first
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = keys[alias]?.second
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = SecretKeySpec((key as? SecretKey ?: no()).encoded, key.algorithm) to Date()
        }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = no()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = no()
        override fun engineDeleteEntry(alias: String?) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String?) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String?) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = no()
        override fun engineLoad(stream: InputStream?, password: CharArray?) { if (stream != null) no() }
    }

    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null
        override fun engineInit(random: SecureRandom?) = throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        // Read reflectively, so a spec from any sandbox class loader (or a spec-like object) works.
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            fun read(name: String) = params?.javaClass?.methods?.firstOrNull { it.name == name && it.parameterCount == 0 }?.invoke(params)
            alias = (read("getKeystoreAlias") as? String)?.ifEmpty { null } ?: engineInit(random)
        }

        override fun engineGenerateKey(): SecretKey {
            val name = alias ?: throw IllegalStateException("KeyGenerator not initialized")
            // Every part of the spec except the alias is ignored here. The key is always 32 random
            // bytes, and no purpose, block mode, padding or size is enforced. Because it is a
            // plain SecretKeySpec kept in memory, its encoded bytes can be read and it is lost
            // when the JVM exits. The device's AndroidKeyStore, by contrast, enforces those spec
            // settings, keeps keys across runs, and gives secret keys whose getEncoded returns
            // null.
            return SecretKeySpec(ByteArray(32).also(SecureRandom()::nextBytes), "AES").also { keys[name] = it to Date() }
        }
    }
}
