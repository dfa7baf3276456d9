package com.lorrelia.synchronizer.managers;

import java.util.ArrayList;

/**
 * The client's core files, which must all be in before the client can start.
 */
final class CoreFileList extends ArrayList {
}
