/*
 * Resolves hosts through the system resolver and reorders or filters the results by IP family
 * according to SortPolicy. The First policies keep every address with the chosen family ahead. The
 * Only policies drop the other family, and includeFallback restores the dropped addresses when
 * none of the wanted family remain.
 */
package de.pellatec.truth

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.Dns

internal class DnsSorter(private val sortPolicy: SortPolicy, private val includeFallback: Boolean = false): Dns {

    private fun sortAndFilter(from: List<InetAddress>): List<InetAddress> {
        return when(sortPolicy){
            SortPolicy.Ipv6First -> from.sortedWith(Ipv6FirstComparator())
            SortPolicy.Ipv4First -> from.sortedWith(Ipv4FirstComparator())
            SortPolicy.Ipv6Only -> from.filterIsInstance<Inet6Address>()
            SortPolicy.Ipv4Only -> from.filterIsInstance<Inet4Address>()
            SortPolicy.Unfiltered -> from
        }
    }

    sealed class SortPolicy {
        object Ipv6First: SortPolicy()
        object Ipv4First: SortPolicy()
        object Ipv6Only: SortPolicy()
        object Ipv4Only: SortPolicy()
        object Unfiltered: SortPolicy()
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val addresses = Dns.SYSTEM.lookup(hostname)
        val filtered = sortAndFilter(addresses).toMutableList()
        // Fallback holds whatever the policy removed, so it is empty for the sorting and
        // Unfiltered policies.
        val fallback = addresses.filter { !filtered.contains(it) }
        if (includeFallback && filtered.isEmpty()) {
            filtered.addAll(fallback)
        }

        return filtered
    }

    private class Ipv6FirstComparator : Comparator<InetAddress> {
        override fun compare(first: InetAddress, second: InetAddress): Int {
            // The operands are swapped so that true sorts first: IPv4 then IPv6 gives
            // compareValues(true, false) = 1, which moves IPv6 ahead. sortedWith is stable, so the
            // order within each family is kept.
            return compareValues(second is Inet6Address, first is Inet6Address)
        }
    }

    private class Ipv4FirstComparator : Comparator<InetAddress> {
        override fun compare(first: InetAddress, second: InetAddress): Int {
            return compareValues(second is Inet4Address, first is Inet4Address)
        }
    }

}
