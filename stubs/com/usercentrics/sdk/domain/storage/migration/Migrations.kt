// Stand-in for the consent SDK's storage migrations, which no registry serves. The layouts of the SDK's earlier
// storage versions are unknown here, so each step only marks its version as reached.
package com.usercentrics.sdk.domain.storage.migration

import com.usercentrics.sdk.SdkGlobals
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.domain.storage.StorageHolder

internal abstract class StorageMigration(val version: Int) {
    open fun migrate() {}
}

internal class FirstMigration(holder: StorageHolder, jsonParser: JsonParser) : StorageMigration(1)

internal class SecondMigration(holder: StorageHolder) : StorageMigration(2)

internal class ThirdMigration(
    holder: StorageHolder,
    jsonParser: JsonParser,
    migrationHelper: SdkGlobals.MigrationHelper
) : StorageMigration(3)

internal class FourthMigration(holder: StorageHolder) : StorageMigration(4)
