/*
 * Declares a flat table of int constants, each named after its own value: an unbroken run from
 * 4096 through 4616, then a single 521 at the end. There are no methods and no state. Callers read
 * the values as compile-time constants, either through the interface name or unqualified after
 * implementing it. Blank lines split the run into groups of sixteen, each starting on a multiple
 * of 16, so within a group every value shares value >> 4 and differs only in the low four bits.
 * The final group is short and stops after nine entries.
 */
package app.codes;

/**
 * Every interface field is implicitly public, static and final, so the explicit modifiers change
 * nothing. Each initializer is a constant expression, so javac copies the number into every class
 * that uses it, and a changed value reaches callers only after they are recompiled. All values are
 * distinct, which lets them stand together as case labels in one switch; giving two names the same
 * number would make such a switch fail to compile.
 */
public interface Codes {
    /**
     * Base of the run: 4096 is 0x1000, so subtracting this constant from any other value in the
     * run gives a zero-based offset, for example Code4111 − Code4096 = 15.
     */
    public static final int Code4096 = 4096;
    public static final int Code4097 = 4097;
    public static final int Code4098 = 4098;
    public static final int Code4099 = 4099;
    public static final int Code4100 = 4100;
    public static final int Code4101 = 4101;
    public static final int Code4102 = 4102;
    public static final int Code4103 = 4103;
    public static final int Code4104 = 4104;
    public static final int Code4105 = 4105;
    public static final int Code4106 = 4106;
    public static final int Code4107 = 4107;
    public static final int Code4108 = 4108;
    public static final int Code4109 = 4109;
    public static final int Code4110 = 4110;
    public static final int Code4111 = 4111;

    /**
     * Second group spans 0x1010 to 0x101F. For Code4112, value >> 4 = 257 and value & 0xF = 0;
     * Code4127 gives 257 and 15. Masking with 0xF therefore yields the slot inside a group.
     */
    public static final int Code4112 = 4112;
    public static final int Code4113 = 4113;
    public static final int Code4114 = 4114;
    public static final int Code4115 = 4115;
    public static final int Code4116 = 4116;
    public static final int Code4117 = 4117;
    public static final int Code4118 = 4118;
    public static final int Code4119 = 4119;
    public static final int Code4120 = 4120;
    public static final int Code4121 = 4121;
    public static final int Code4122 = 4122;
    public static final int Code4123 = 4123;
    public static final int Code4124 = 4124;
    public static final int Code4125 = 4125;
    public static final int Code4126 = 4126;
    public static final int Code4127 = 4127;

    /**
     * Third group, 0x1020 to 0x102F, covers offsets 32 to 47 from Code4096. For Code4135 the
     * offset is 39, which is 2 * 16 + 7: group two, slot seven, counting from zero.
     */
    public static final int Code4128 = 4128;
    public static final int Code4129 = 4129;
    public static final int Code4130 = 4130;
    public static final int Code4131 = 4131;
    public static final int Code4132 = 4132;
    public static final int Code4133 = 4133;
    public static final int Code4134 = 4134;
    public static final int Code4135 = 4135;
    public static final int Code4136 = 4136;
    public static final int Code4137 = 4137;
    public static final int Code4138 = 4138;
    public static final int Code4139 = 4139;
    public static final int Code4140 = 4140;
    public static final int Code4141 = 4141;
    public static final int Code4142 = 4142;
    public static final int Code4143 = 4143;

    /**
     * Group starting at 0x1030 (4144). Every member shifted right by four gives 259, and the slot
     * runs from 0 for Code4144 to 15 for Code4159.
     */
    public static final int Code4144 = 4144;
    public static final int Code4145 = 4145;
    public static final int Code4146 = 4146;
    public static final int Code4147 = 4147;
    public static final int Code4148 = 4148;
    public static final int Code4149 = 4149;
    public static final int Code4150 = 4150;
    public static final int Code4151 = 4151;
    public static final int Code4152 = 4152;
    public static final int Code4153 = 4153;
    public static final int Code4154 = 4154;
    public static final int Code4155 = 4155;
    public static final int Code4156 = 4156;
    public static final int Code4157 = 4157;
    public static final int Code4158 = 4158;
    public static final int Code4159 = 4159;

    /**
     * Group at 0x1040 covers offsets 64 to 79. Code4170 − Code4096 = 74 = 4 * 16 + 10, so it is
     * slot ten of group four, counting from zero.
     */
    public static final int Code4160 = 4160;
    public static final int Code4161 = 4161;
    public static final int Code4162 = 4162;
    public static final int Code4163 = 4163;
    public static final int Code4164 = 4164;
    public static final int Code4165 = 4165;
    public static final int Code4166 = 4166;
    public static final int Code4167 = 4167;
    public static final int Code4168 = 4168;
    public static final int Code4169 = 4169;
    public static final int Code4170 = 4170;
    public static final int Code4171 = 4171;
    public static final int Code4172 = 4172;
    public static final int Code4173 = 4173;
    public static final int Code4174 = 4174;
    public static final int Code4175 = 4175;

    /**
     * Group beginning at 0x1050. The upper bits stay 0x105 for all sixteen entries, so Code4176
     * and Code4191 differ only in their last hex digit, 0 and F.
     */
    public static final int Code4176 = 4176;
    public static final int Code4177 = 4177;
    public static final int Code4178 = 4178;
    public static final int Code4179 = 4179;
    public static final int Code4180 = 4180;
    public static final int Code4181 = 4181;
    public static final int Code4182 = 4182;
    public static final int Code4183 = 4183;
    public static final int Code4184 = 4184;
    public static final int Code4185 = 4185;
    public static final int Code4186 = 4186;
    public static final int Code4187 = 4187;
    public static final int Code4188 = 4188;
    public static final int Code4189 = 4189;
    public static final int Code4190 = 4190;
    public static final int Code4191 = 4191;

    /**
     * Group from 0x1060 to 0x106F. Code4200 is 0x1068, so value >> 4 = 262 and value & 0xF = 8.
     */
    public static final int Code4192 = 4192;
    public static final int Code4193 = 4193;
    public static final int Code4194 = 4194;
    public static final int Code4195 = 4195;
    public static final int Code4196 = 4196;
    public static final int Code4197 = 4197;
    public static final int Code4198 = 4198;
    public static final int Code4199 = 4199;
    public static final int Code4200 = 4200;
    public static final int Code4201 = 4201;
    public static final int Code4202 = 4202;
    public static final int Code4203 = 4203;
    public static final int Code4204 = 4204;
    public static final int Code4205 = 4205;
    public static final int Code4206 = 4206;
    public static final int Code4207 = 4207;

    /**
     * Group 0x1070 to 0x107F covers offsets 112 to 127. The offset 127 of Code4223 is the last one
     * that still fits in seven bits.
     */
    public static final int Code4208 = 4208;
    public static final int Code4209 = 4209;
    public static final int Code4210 = 4210;
    public static final int Code4211 = 4211;
    public static final int Code4212 = 4212;
    public static final int Code4213 = 4213;
    public static final int Code4214 = 4214;
    public static final int Code4215 = 4215;
    public static final int Code4216 = 4216;
    public static final int Code4217 = 4217;
    public static final int Code4218 = 4218;
    public static final int Code4219 = 4219;
    public static final int Code4220 = 4220;
    public static final int Code4221 = 4221;
    public static final int Code4222 = 4222;
    public static final int Code4223 = 4223;

    /**
     * Group at 0x1080, whose first member has offset 128. Code4224 is the first value whose
     * distance from Code4096 needs eight bits, and storing that offset in a Java byte wraps it to
     * −128.
     */
    public static final int Code4224 = 4224;
    public static final int Code4225 = 4225;
    public static final int Code4226 = 4226;
    public static final int Code4227 = 4227;
    public static final int Code4228 = 4228;
    public static final int Code4229 = 4229;
    public static final int Code4230 = 4230;
    public static final int Code4231 = 4231;
    public static final int Code4232 = 4232;
    public static final int Code4233 = 4233;
    public static final int Code4234 = 4234;
    public static final int Code4235 = 4235;
    public static final int Code4236 = 4236;
    public static final int Code4237 = 4237;
    public static final int Code4238 = 4238;
    public static final int Code4239 = 4239;

    /**
     * Group 0x1090 to 0x109F. Code4245 − Code4096 = 149 = 9 * 16 + 5, which is slot five of group
     * nine, counting from zero.
     */
    public static final int Code4240 = 4240;
    public static final int Code4241 = 4241;
    public static final int Code4242 = 4242;
    public static final int Code4243 = 4243;
    public static final int Code4244 = 4244;
    public static final int Code4245 = 4245;
    public static final int Code4246 = 4246;
    public static final int Code4247 = 4247;
    public static final int Code4248 = 4248;
    public static final int Code4249 = 4249;
    public static final int Code4250 = 4250;
    public static final int Code4251 = 4251;
    public static final int Code4252 = 4252;
    public static final int Code4253 = 4253;
    public static final int Code4254 = 4254;
    public static final int Code4255 = 4255;

    /**
     * Group 0x10A0 to 0x10AF. Code4256 through Code4271 all share value >> 4 = 266.
     */
    public static final int Code4256 = 4256;
    public static final int Code4257 = 4257;
    public static final int Code4258 = 4258;
    public static final int Code4259 = 4259;
    public static final int Code4260 = 4260;
    public static final int Code4261 = 4261;
    public static final int Code4262 = 4262;
    public static final int Code4263 = 4263;
    public static final int Code4264 = 4264;
    public static final int Code4265 = 4265;
    public static final int Code4266 = 4266;
    public static final int Code4267 = 4267;
    public static final int Code4268 = 4268;
    public static final int Code4269 = 4269;
    public static final int Code4270 = 4270;
    public static final int Code4271 = 4271;

    /**
     * Group from 0x10B0 covers offsets 176 to 191. Code4283 is 0x10BB, so its group digit and its
     * slot digit are both 11.
     */
    public static final int Code4272 = 4272;
    public static final int Code4273 = 4273;
    public static final int Code4274 = 4274;
    public static final int Code4275 = 4275;
    public static final int Code4276 = 4276;
    public static final int Code4277 = 4277;
    public static final int Code4278 = 4278;
    public static final int Code4279 = 4279;
    public static final int Code4280 = 4280;
    public static final int Code4281 = 4281;
    public static final int Code4282 = 4282;
    public static final int Code4283 = 4283;
    public static final int Code4284 = 4284;
    public static final int Code4285 = 4285;
    public static final int Code4286 = 4286;
    public static final int Code4287 = 4287;

    /**
     * Group 0x10C0 to 0x10CF. Code4288 >> 4 = 268, and Code4303 & 0xF = 15 ends the group.
     */
    public static final int Code4288 = 4288;
    public static final int Code4289 = 4289;
    public static final int Code4290 = 4290;
    public static final int Code4291 = 4291;
    public static final int Code4292 = 4292;
    public static final int Code4293 = 4293;
    public static final int Code4294 = 4294;
    public static final int Code4295 = 4295;
    public static final int Code4296 = 4296;
    public static final int Code4297 = 4297;
    public static final int Code4298 = 4298;
    public static final int Code4299 = 4299;
    public static final int Code4300 = 4300;
    public static final int Code4301 = 4301;
    public static final int Code4302 = 4302;
    public static final int Code4303 = 4303;

    /**
     * Group at 0x10D0 covers offsets 208 to 223; counting from zero, it is group thirteen.
     */
    public static final int Code4304 = 4304;
    public static final int Code4305 = 4305;
    public static final int Code4306 = 4306;
    public static final int Code4307 = 4307;
    public static final int Code4308 = 4308;
    public static final int Code4309 = 4309;
    public static final int Code4310 = 4310;
    public static final int Code4311 = 4311;
    public static final int Code4312 = 4312;
    public static final int Code4313 = 4313;
    public static final int Code4314 = 4314;
    public static final int Code4315 = 4315;
    public static final int Code4316 = 4316;
    public static final int Code4317 = 4317;
    public static final int Code4318 = 4318;
    public static final int Code4319 = 4319;

    /**
     * Group 0x10E0 through 0x10EF. Code4329 is 0x10E9, so it sits in slot nine.
     */
    public static final int Code4320 = 4320;
    public static final int Code4321 = 4321;
    public static final int Code4322 = 4322;
    public static final int Code4323 = 4323;
    public static final int Code4324 = 4324;
    public static final int Code4325 = 4325;
    public static final int Code4326 = 4326;
    public static final int Code4327 = 4327;
    public static final int Code4328 = 4328;
    public static final int Code4329 = 4329;
    public static final int Code4330 = 4330;
    public static final int Code4331 = 4331;
    public static final int Code4332 = 4332;
    public static final int Code4333 = 4333;
    public static final int Code4334 = 4334;
    public static final int Code4335 = 4335;

    /**
     * Group 0x10F0 to 0x10FF closes the first 256 values of the run, since Code4351 − Code4096 =
     * 255. The next constant crosses into 0x11xx.
     */
    public static final int Code4336 = 4336;
    public static final int Code4337 = 4337;
    public static final int Code4338 = 4338;
    public static final int Code4339 = 4339;
    public static final int Code4340 = 4340;
    public static final int Code4341 = 4341;
    public static final int Code4342 = 4342;
    public static final int Code4343 = 4343;
    public static final int Code4344 = 4344;
    public static final int Code4345 = 4345;
    public static final int Code4346 = 4346;
    public static final int Code4347 = 4347;
    public static final int Code4348 = 4348;
    public static final int Code4349 = 4349;
    public static final int Code4350 = 4350;
    public static final int Code4351 = 4351;

    /**
     * Group at 0x1100 begins the second block of 256, since Code4352 − Code4096 = 256. Here value
     * >> 8 moves from 16 to 17, and value & 0xFF restarts at 0.
     */
    public static final int Code4352 = 4352;
    public static final int Code4353 = 4353;
    public static final int Code4354 = 4354;
    public static final int Code4355 = 4355;
    public static final int Code4356 = 4356;
    public static final int Code4357 = 4357;
    public static final int Code4358 = 4358;
    public static final int Code4359 = 4359;
    public static final int Code4360 = 4360;
    public static final int Code4361 = 4361;
    public static final int Code4362 = 4362;
    public static final int Code4363 = 4363;
    public static final int Code4364 = 4364;
    public static final int Code4365 = 4365;
    public static final int Code4366 = 4366;
    public static final int Code4367 = 4367;

    /**
     * Group 0x1110 to 0x111F covers offsets 272 to 287. Code4369 is 0x1111, so value >> 4 = 273
     * and value & 0xF = 1.
     */
    public static final int Code4368 = 4368;
    public static final int Code4369 = 4369;
    public static final int Code4370 = 4370;
    public static final int Code4371 = 4371;
    public static final int Code4372 = 4372;
    public static final int Code4373 = 4373;
    public static final int Code4374 = 4374;
    public static final int Code4375 = 4375;
    public static final int Code4376 = 4376;
    public static final int Code4377 = 4377;
    public static final int Code4378 = 4378;
    public static final int Code4379 = 4379;
    public static final int Code4380 = 4380;
    public static final int Code4381 = 4381;
    public static final int Code4382 = 4382;
    public static final int Code4383 = 4383;

    /**
     * Group from 0x1120. Code4384 & 0xFF = 32, the same low byte that Code4128 has one block of
     * 256 earlier.
     */
    public static final int Code4384 = 4384;
    public static final int Code4385 = 4385;
    public static final int Code4386 = 4386;
    public static final int Code4387 = 4387;
    public static final int Code4388 = 4388;
    public static final int Code4389 = 4389;
    public static final int Code4390 = 4390;
    public static final int Code4391 = 4391;
    public static final int Code4392 = 4392;
    public static final int Code4393 = 4393;
    public static final int Code4394 = 4394;
    public static final int Code4395 = 4395;
    public static final int Code4396 = 4396;
    public static final int Code4397 = 4397;
    public static final int Code4398 = 4398;
    public static final int Code4399 = 4399;

    /**
     * Group 0x1130 to 0x113F. Code4400 − Code4096 = 304 = 19 * 16, so it is group nineteen, slot
     * zero.
     */
    public static final int Code4400 = 4400;
    public static final int Code4401 = 4401;
    public static final int Code4402 = 4402;
    public static final int Code4403 = 4403;
    public static final int Code4404 = 4404;
    public static final int Code4405 = 4405;
    public static final int Code4406 = 4406;
    public static final int Code4407 = 4407;
    public static final int Code4408 = 4408;
    public static final int Code4409 = 4409;
    public static final int Code4410 = 4410;
    public static final int Code4411 = 4411;
    public static final int Code4412 = 4412;
    public static final int Code4413 = 4413;
    public static final int Code4414 = 4414;
    public static final int Code4415 = 4415;

    /**
     * Group 0x1140 to 0x114F. All sixteen members share value >> 4 = 276.
     */
    public static final int Code4416 = 4416;
    public static final int Code4417 = 4417;
    public static final int Code4418 = 4418;
    public static final int Code4419 = 4419;
    public static final int Code4420 = 4420;
    public static final int Code4421 = 4421;
    public static final int Code4422 = 4422;
    public static final int Code4423 = 4423;
    public static final int Code4424 = 4424;
    public static final int Code4425 = 4425;
    public static final int Code4426 = 4426;
    public static final int Code4427 = 4427;
    public static final int Code4428 = 4428;
    public static final int Code4429 = 4429;
    public static final int Code4430 = 4430;
    public static final int Code4431 = 4431;

    /**
     * Group at 0x1150 covers offsets 336 to 351. Code4444 is 0x115C, which puts it in slot twelve.
     */
    public static final int Code4432 = 4432;
    public static final int Code4433 = 4433;
    public static final int Code4434 = 4434;
    public static final int Code4435 = 4435;
    public static final int Code4436 = 4436;
    public static final int Code4437 = 4437;
    public static final int Code4438 = 4438;
    public static final int Code4439 = 4439;
    public static final int Code4440 = 4440;
    public static final int Code4441 = 4441;
    public static final int Code4442 = 4442;
    public static final int Code4443 = 4443;
    public static final int Code4444 = 4444;
    public static final int Code4445 = 4445;
    public static final int Code4446 = 4446;
    public static final int Code4447 = 4447;

    /**
     * Group 0x1160 to 0x116F. Code4448 & 0xFF = 0x60 = 96, matching the low byte of Code4192.
     */
    public static final int Code4448 = 4448;
    public static final int Code4449 = 4449;
    public static final int Code4450 = 4450;
    public static final int Code4451 = 4451;
    public static final int Code4452 = 4452;
    public static final int Code4453 = 4453;
    public static final int Code4454 = 4454;
    public static final int Code4455 = 4455;
    public static final int Code4456 = 4456;
    public static final int Code4457 = 4457;
    public static final int Code4458 = 4458;
    public static final int Code4459 = 4459;
    public static final int Code4460 = 4460;
    public static final int Code4461 = 4461;
    public static final int Code4462 = 4462;
    public static final int Code4463 = 4463;

    /**
     * Group 0x1170 to 0x117F. Code4479 − Code4096 = 383 = 23 * 16 + 15, the last slot of group
     * twenty-three.
     */
    public static final int Code4464 = 4464;
    public static final int Code4465 = 4465;
    public static final int Code4466 = 4466;
    public static final int Code4467 = 4467;
    public static final int Code4468 = 4468;
    public static final int Code4469 = 4469;
    public static final int Code4470 = 4470;
    public static final int Code4471 = 4471;
    public static final int Code4472 = 4472;
    public static final int Code4473 = 4473;
    public static final int Code4474 = 4474;
    public static final int Code4475 = 4475;
    public static final int Code4476 = 4476;
    public static final int Code4477 = 4477;
    public static final int Code4478 = 4478;
    public static final int Code4479 = 4479;

    /**
     * Group from 0x1180 (4480) covers offsets 384 to 399. Throughout it, value >> 4 = 280.
     */
    public static final int Code4480 = 4480;
    public static final int Code4481 = 4481;
    public static final int Code4482 = 4482;
    public static final int Code4483 = 4483;
    public static final int Code4484 = 4484;
    public static final int Code4485 = 4485;
    public static final int Code4486 = 4486;
    public static final int Code4487 = 4487;
    public static final int Code4488 = 4488;
    public static final int Code4489 = 4489;
    public static final int Code4490 = 4490;
    public static final int Code4491 = 4491;
    public static final int Code4492 = 4492;
    public static final int Code4493 = 4493;
    public static final int Code4494 = 4494;
    public static final int Code4495 = 4495;

    /**
     * Group 0x1190 to 0x119F. Code4500 is 0x1194, so it sits in slot four.
     */
    public static final int Code4496 = 4496;
    public static final int Code4497 = 4497;
    public static final int Code4498 = 4498;
    public static final int Code4499 = 4499;
    public static final int Code4500 = 4500;
    public static final int Code4501 = 4501;
    public static final int Code4502 = 4502;
    public static final int Code4503 = 4503;
    public static final int Code4504 = 4504;
    public static final int Code4505 = 4505;
    public static final int Code4506 = 4506;
    public static final int Code4507 = 4507;
    public static final int Code4508 = 4508;
    public static final int Code4509 = 4509;
    public static final int Code4510 = 4510;
    public static final int Code4511 = 4511;

    /**
     * Group 0x11A0 to 0x11AF. The offset of Code4512 is 416 = 26 * 16.
     */
    public static final int Code4512 = 4512;
    public static final int Code4513 = 4513;
    public static final int Code4514 = 4514;
    public static final int Code4515 = 4515;
    public static final int Code4516 = 4516;
    public static final int Code4517 = 4517;
    public static final int Code4518 = 4518;
    public static final int Code4519 = 4519;
    public static final int Code4520 = 4520;
    public static final int Code4521 = 4521;
    public static final int Code4522 = 4522;
    public static final int Code4523 = 4523;
    public static final int Code4524 = 4524;
    public static final int Code4525 = 4525;
    public static final int Code4526 = 4526;
    public static final int Code4527 = 4527;

    /**
     * Group at 0x11B0 covers offsets 432 to 447. Code4543 & 0xF = 15 ends the group.
     */
    public static final int Code4528 = 4528;
    public static final int Code4529 = 4529;
    public static final int Code4530 = 4530;
    public static final int Code4531 = 4531;
    public static final int Code4532 = 4532;
    public static final int Code4533 = 4533;
    public static final int Code4534 = 4534;
    public static final int Code4535 = 4535;
    public static final int Code4536 = 4536;
    public static final int Code4537 = 4537;
    public static final int Code4538 = 4538;
    public static final int Code4539 = 4539;
    public static final int Code4540 = 4540;
    public static final int Code4541 = 4541;
    public static final int Code4542 = 4542;
    public static final int Code4543 = 4543;

    /**
     * Group 0x11C0 to 0x11CF. Code4550 − Code4096 = 454 = 28 * 16 + 6.
     */
    public static final int Code4544 = 4544;
    public static final int Code4545 = 4545;
    public static final int Code4546 = 4546;
    public static final int Code4547 = 4547;
    public static final int Code4548 = 4548;
    public static final int Code4549 = 4549;
    public static final int Code4550 = 4550;
    public static final int Code4551 = 4551;
    public static final int Code4552 = 4552;
    public static final int Code4553 = 4553;
    public static final int Code4554 = 4554;
    public static final int Code4555 = 4555;
    public static final int Code4556 = 4556;
    public static final int Code4557 = 4557;
    public static final int Code4558 = 4558;
    public static final int Code4559 = 4559;

    /**
     * Group from 0x11D0. Every member has value >> 4 = 285.
     */
    public static final int Code4560 = 4560;
    public static final int Code4561 = 4561;
    public static final int Code4562 = 4562;
    public static final int Code4563 = 4563;
    public static final int Code4564 = 4564;
    public static final int Code4565 = 4565;
    public static final int Code4566 = 4566;
    public static final int Code4567 = 4567;
    public static final int Code4568 = 4568;
    public static final int Code4569 = 4569;
    public static final int Code4570 = 4570;
    public static final int Code4571 = 4571;
    public static final int Code4572 = 4572;
    public static final int Code4573 = 4573;
    public static final int Code4574 = 4574;
    public static final int Code4575 = 4575;

    /**
     * Group 0x11E0 to 0x11EF covers offsets 480 to 495. Code4590 is 0x11EE, which puts it in slot
     * fourteen.
     */
    public static final int Code4576 = 4576;
    public static final int Code4577 = 4577;
    public static final int Code4578 = 4578;
    public static final int Code4579 = 4579;
    public static final int Code4580 = 4580;
    public static final int Code4581 = 4581;
    public static final int Code4582 = 4582;
    public static final int Code4583 = 4583;
    public static final int Code4584 = 4584;
    public static final int Code4585 = 4585;
    public static final int Code4586 = 4586;
    public static final int Code4587 = 4587;
    public static final int Code4588 = 4588;
    public static final int Code4589 = 4589;
    public static final int Code4590 = 4590;
    public static final int Code4591 = 4591;

    /**
     * Group 0x11F0 to 0x11FF is the last full one. Code4607 − Code4096 = 511, the largest offset
     * that fits in nine bits.
     */
    public static final int Code4592 = 4592;
    public static final int Code4593 = 4593;
    public static final int Code4594 = 4594;
    public static final int Code4595 = 4595;
    public static final int Code4596 = 4596;
    public static final int Code4597 = 4597;
    public static final int Code4598 = 4598;
    public static final int Code4599 = 4599;
    public static final int Code4600 = 4600;
    public static final int Code4601 = 4601;
    public static final int Code4602 = 4602;
    public static final int Code4603 = 4603;
    public static final int Code4604 = 4604;
    public static final int Code4605 = 4605;
    public static final int Code4606 = 4606;
    public static final int Code4607 = 4607;

    /**
     * The last group, from 0x1200, holds only nine values, 4608 to 4616 (0x1208). Code that walks
     * the groups in steps of sixteen must not expect this one to be full.
     */
    public static final int Code4608 = 4608;
    public static final int Code4609 = 4609;
    public static final int Code4610 = 4610;
    public static final int Code4611 = 4611;
    public static final int Code4612 = 4612;
    public static final int Code4613 = 4613;
    public static final int Code4614 = 4614;
    public static final int Code4615 = 4615;
    public static final int Code4616 = 4616;
    /**
     * Lies below the run's base, so a bounds test such as value >= Code4096 && value <= Code4616
     * rejects it, and its offset value − Code4096 is negative (521 − 4096 = −3575).
     */
    public static final int Code521 = 521;
}
