/*
 * Stand-in for Matisse's Picasso thumbnail engine (see Matisse.java): the system gallery draws
 * its own thumbnails, so this engine has nothing to load.
 */
package com.zhihu.matisse.engine.impl;

public class PicassoEngine {
}
