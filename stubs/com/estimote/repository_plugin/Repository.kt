// Stands in for Estimote's repository plugin (com.estimote.repository_plugin), which no registry serves: a repository
// built from a cloud source and a local source. get() reads the cloud first and writes its result to the local source;
// when the cloud read (or that write) fails, it reads the local source instead.
package com.estimote.repository_plugin

import io.reactivex.Completable
import io.reactivex.Single

interface Repository<K, V> {
    fun get(key: K): Single<V>
}

fun <K, V> buildRepository(init: RepositoryBuilder<K, V>.() -> Unit): Repository<K, V> =
        RepositoryBuilder<K, V>().apply(init).build()

class RepositoryBuilder<K, V> {
    private val cloud = Source<K, V>()
    private val local = LocalSource<K, V>()

    fun cloudSource(init: Source<K, V>.() -> Unit) = cloud.init()
    fun localSource(init: LocalSource<K, V>.() -> Unit) = local.init()

    internal fun build() = object : Repository<K, V> {
        override fun get(key: K): Single<V> = cloud.reader(key)
                .flatMap { data -> local.writer(key, data).toSingleDefault(data) }
                .onErrorResumeNext { _: Throwable -> local.reader(key) }
    }
}

open class Source<K, V> {
    internal lateinit var reader: (K) -> Single<V>
    fun read(reader: (K) -> Single<V>) { this.reader = reader }
}

class LocalSource<K, V> : Source<K, V>() {
    internal lateinit var writer: (K, V) -> Completable
    fun write(writer: (K, V) -> Completable) { this.writer = writer }
}
